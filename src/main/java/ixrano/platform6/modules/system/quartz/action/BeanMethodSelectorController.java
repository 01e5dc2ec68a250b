/*
 * Exposes two lookups over the Spring context for picking a job target. loadBeans lists the name
 * of each bean that implements IBusinessJob, and loadMethods lists which methods of one named bean
 * qualify as job entry points. The names from the first call feed the beanName parameter of the
 * second. Both put their rows, a list of string maps, under the "rows" model key and keep no state
 * between requests.
 */
package ixrano.platform6.modules.system.quartz.action;

import ixrano.platform6.core.quartz.IBusinessJob;
import ixrano.platform6.core.spring.SpringFactory;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeansException;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/beanMethodSelectorController")
public class BeanMethodSelectorController
{
	/**
	 * Description description:加载所有的任务信息
	 *
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 * @throws Exception error
	 */
	@RequestMapping(value = "/loadBeans")
	public ModelAndView loadBeans(final HttpServletRequest request) throws Exception
	{
        // getBeansOfType returns a map keyed by bean name; only those names are used, and the bean
        // instances are never touched.
        final Map<String, IBusinessJob> jobBeans = SpringFactory.getApplicationContext().getBeansOfType(IBusinessJob.class);
		final List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		Map<String, String> record = null;
		for (final Map.Entry<String, IBusinessJob> entry : jobBeans.entrySet())
		{
			// Entries with an empty or blank name are left out, so every row has a usable "name".
			if (StringUtils.hasText(entry.getKey()))
			{
				record = new HashMap<String, String>();
				record.put("name", entry.getKey());
				result.add(record);
			}			
		}
		final ModelAndView mav = new ModelAndView();
		mav.addObject("rows", result);				
		return mav;
	}
	
	/**
	 * Description description:加载任务Bean的可调用方法信息
	 *
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 * @throws Exception error
	 */
	@RequestMapping("/loadMethods")
	public ModelAndView loadMethods(HttpServletRequest request)throws Exception
	{
		// A missing or blank beanName, or a name the context cannot resolve, leaves the list empty
		// instead of failing the request.
		final String beanName = request.getParameter("beanName");
		final List<Map<String,String>> result=new ArrayList<Map<String,String>>();
		if(StringUtils.hasText(beanName))
		{
			Object object = null;
			try
			{
				// A BeansException for an unknown name is swallowed, so object stays null and the
				// empty result is returned.
				object = SpringFactory.getApplicationContext().getBean(beanName);
			}
			catch (BeansException e)
			{
			}
			if(object != null)
			{
				// getDeclaredMethods covers only methods declared on the bean's runtime class
				// itself, not those it inherits.
				final Method[] declaredMethods = object.getClass().getDeclaredMethods();
				for (Method method : declaredMethods)
				{
				    // A method qualifies when it is public, returns void, and takes either no
				    // arguments or one argument that a Map can be passed to (Map itself or a
				    // supertype). For example run() and run(Map) qualify, but run(String) and a
				    // method returning boolean do not.
				    if (Modifier.isPublic(method.getModifiers())
				    		&& 1 >= method.getParameterTypes().length
				    		&& ((method.getParameterTypes().length == 1 && method.getParameterTypes()[0].isAssignableFrom(Map.class)) || (method.getParameterTypes().length == 0))
				    		&& method.getReturnType() == Void.TYPE)
				    {
				    	final Map<String,String>record=new HashMap<String,String>();
				    	// Each row repeats beanName so the client can pair the method with its
				    	// bean.
				    	record.put("beanName", beanName);
				    	record.put("name", method.getName());				    	
				    	result.add(record);
				    }				    
				}
			}
		}		
		final ModelAndView mav=new ModelAndView();
		mav.addObject("rows", result);			
		return mav;
	}	
	
}
