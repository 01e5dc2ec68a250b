/*
 * Builds and checks Quartz cron expressions for a UI. executeGenerateCronExpression either takes a
 * finished expression or assembles one from JSON field records, then previews up to ten upcoming
 * fire times after a start time. isValidCronExpression only checks an expression and translates
 * two Quartz error messages. Each public handler delegates to a private overload of the same name;
 * that overload returns a map with a boolean "flag" and an optional "errorMsg", which the handler
 * turns into a PlatformConstant.OpResult in the model. The parse helpers and getDayAndWeek each
 * build one cron field from the records map.
 */
package ixrano.platform6.modules.system.quartz.action;

import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.modules.system.quartz.core.utils.Pair;

import com.fasterxml.jackson.core.type.TypeReference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.quartz.CronExpression;
import org.springframework.stereotype.Controller;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/cronGeneratorController")
public class CronGeneratorController
{
	/**
	 * Used both to parse the startTime parameter and to format the start time and each previewed
	 * fire time.
	 */
	private final String PATTERN = "yyyy-MM-dd HH:mm:ss";
	
	
	/**
	 * Description description:生成Cron执行时间
	 * 
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 * @throws Exception error
	 */
	@RequestMapping(value = "/executeGenerateCronExpression")
	public ModelAndView executeGenerateCronExpression(HttpServletRequest request) throws Exception
	{
		String cronExpr = request.getParameter("cronExpr");
		String startTime = request.getParameter("startTime");
		String recordsStr = request.getParameter("records");
		final ModelAndView mav = new ModelAndView();
		try
		{
			// The three raw parameters reach the private overload packed as dto1 to dto3, in the
			// order expression, start time, records.
			Muti3Bean<String, String, String> bean=new Muti3Bean<String, String, String>();
			bean.setDto1(cronExpr);
			bean.setDto2(startTime);
			bean.setDto3(recordsStr);
			Map<String,Object> rmap = executeGenerateCronExpression(bean);
			// The private overload sets "flag" on both its success and its catch path, so this key
			// is always present.
			boolean flag= (Boolean)rmap.get("flag");
			if(flag)
			{
				mav.addObject("flag", PlatformConstant.OpResult.success);			
				mav.addObject("cronExpr", rmap.get("cronExpr"));			
				mav.addObject("startTime", rmap.get("startTime"));	
				mav.addObject("executionTimes", rmap.get("executionTimes"));	
			}
			else
			{
				mav.addObject("flag", PlatformConstant.OpResult.failure);
				if(rmap.containsKey("errorMsg"))
				{
					mav.addObject("errorMsg", rmap.get("errorMsg"));
				}
			}	
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mav.addObject("flag", PlatformConstant.OpResult.failure);			
		}	
		return mav;		
	}

	/**
	 * Description description:验证Cron执行是否有效
	 * 
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 * @throws Exception error
	 */
	@RequestMapping(value = "/isValidCronExpression")
	public ModelAndView isValidCronExpression(HttpServletRequest request) throws Exception
	{
		String cronExpr = request.getParameter("cronExpr");
		final ModelAndView mav = new ModelAndView();
		try
		{
			// For a missing or blank cronExpr, Assert.hasText in the private overload throws
			// before that method's own try. That case lands in the catch below and reports failure
			// with no errorMsg.
			Map<String,Object> rmap=isValidCronExpression(cronExpr);
			boolean flag= (Boolean)rmap.get("flag");
			if(flag)
			{
				mav.addObject("flag", PlatformConstant.OpResult.success);
			}
			else
			{
				mav.addObject("flag", PlatformConstant.OpResult.failure);				
				if(rmap.containsKey("errorMsg"))
				{
					mav.addObject("errorMsg", rmap.get("errorMsg"));
				}
			}	
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mav.addObject("flag", PlatformConstant.OpResult.failure);
		}	
		return mav;		
	}
	
	/**
	 * 生成Cron表达式
	 * 
	 * @param mb Muti3Bean<String, String, String>
	 * @return Map<String, Object>
	 */
	private Map<String, Object> executeGenerateCronExpression(Muti3Bean<String, String, String> mb) throws Exception
	{
		String cronExpr = mb.getDto1();
		String startTime = mb.getDto2();
		String recordsStr = mb.getDto3();
		Map<String, Object> rmap=new HashMap<String, Object>();		
		try
		{
			List<Map<String,Object>> records = new ArrayList<Map<String,Object>>();
			// An absent or empty records parameter leaves an empty list, which only matters when
			// no expression was supplied.
			if(recordsStr!=null&&!"".equals(recordsStr))
			{
				records = JsonHelper.getInstance().readValue(recordsStr, new TypeReference<List<Map<String,Object>>>() {});
			}			
			//获取起始执行时间
			SimpleDateFormat dateFormat = new SimpleDateFormat(this.PATTERN);
			Date dateStartTime = null;
			// Without a startTime, the preview starts from the current moment.
			if(StringUtils.hasText(startTime))
			{
				dateStartTime = dateFormat.parse(startTime);				
			}
			else
			{						
				dateStartTime = new Date();
			}
			// A supplied expression is used as it is; the records are read only when the
			// expression is blank.
			if((!StringUtils.hasText(cronExpr)) )
			{
				// With neither an expression nor records, this Assert fails and its message
				// reaches the client as errorMsg through the catch below.
				Assert.isTrue(0!=records.size(), "请先生成Cron表达式");
				
				Map<String,Map<String,Object>>recordsMap=new HashMap<String,Map<String,Object>>();
				for (Map<String, Object> recordMap : records)
				{
					// Records are indexed by their type_ code, and a later record with the same
					// code replaces an earlier one. The helpers look up fixed codes, and a missing
					// one makes them throw, which the catch below reports as a failure.
					recordsMap.put((String)recordMap.get("type_"), recordMap);
				}
				//解析秒
				String second=this.parseSecond(recordsMap);

				//解析分钟
				String minute=this.parseMinute(recordsMap);

				//解析小时
				String hour=this.parseHour(recordsMap);

				//解析月
				String month=this.parseMonth(recordsMap);

				//解析天和星期几
				Pair<String,String>dayAndWeek=this.getDayAndWeek(recordsMap);

				String day=dayAndWeek.getLeftObject();
				String week=dayAndWeek.getRightObject();
				// Six space-separated fields in Quartz order: seconds, minutes, hours, day of
				// month, month, day of week. For example, "0/5 0/10 8 ? * 2,4".
				cronExpr=second+" "+minute+" "+hour+" "+day+" "+month+" "+week;
			}
			boolean chk = CronExpression.isValidExpression(cronExpr);
			Assert.isTrue(chk,"Cron表达式验证未通过，请检查格式，输入的表达式应如:0/1 0/1 * * ? *或是1,2 5,7 1 3 ? 5格式");
			// The expression is constructed only after the validity check, so a bad expression
			// surfaces the Assert message above rather than a Quartz parse error.
			CronExpression cronExpression = new CronExpression(cronExpr);

			Date date = dateStartTime;
			StringBuffer executeTimesBuffer = new StringBuffer(400);
			// Each pass asks for the next fire time strictly after the previous one, so the times
			// are consecutive. getNextValidTimeAfter returns null when the schedule has no later
			// time, which ends the preview early.
			for(int i=0;i<10;i++)
			{
				date = cronExpression.getNextValidTimeAfter(date);
				if (null == date)
				{
					break;
				}
				String formattedDateString = dateFormat.format(date);
				// Every time is followed by a semicolon, so the string ends with one; two times
				// give "t1;t2;".
				executeTimesBuffer.append(formattedDateString+";");
			}

			String executionTimeString = executeTimesBuffer.toString();
			rmap.put("flag", true);
			rmap.put("cronExpr", cronExpr);
			rmap.put("startTime", dateFormat.format(dateStartTime));
			rmap.put("executionTimes", executionTimeString);
		}
		catch (Exception e)
		{
			// Any failure, including the Assert checks above and in the helpers, becomes flag
			// false with the exception message as errorMsg.
			e.printStackTrace();
			rmap.put("flag", false);
			rmap.put("errorMsg", e.getMessage());
		}
		return rmap;
	}
	
	/**
	 * Quartz does not accept values in both day fields, so one of them is always "?". When record
	 * "50" has enabled_ true, day becomes "?" and week comes from records "51" and "52". Otherwise
	 * week becomes "?" and day comes from "31" and "32". In both branches an enabled second record
	 * gives "*"; otherwise the third record's value_ is used without its last character.
	 */
	private Pair<String,String> getDayAndWeek(Map<String,Map<String,Object>>recordsMap)
	{
		Map<String,Object> record=recordsMap.get("50");
		Assert.notNull(record);
		boolean enabled=(Boolean)record.get("enabled_");
		String week=null;
		String day=null;
		if(enabled)
		{
			day="?";

			//校验
			record=recordsMap.get("51");
			Assert.notNull(record);
			enabled=(Boolean)record.get("enabled_");
			if(enabled)
			{
				week="*";
			}
			else
			{
				record=recordsMap.get("52");	
				String valueString=(String)record.get("value_");
				Assert.hasText(valueString,"请至少指定一个[星期]值");
				// value_ is expected to end in one trailing separator, which is cut off, so
				// "1,3,5," yields "1,3,5".
				valueString=valueString.substring(0, valueString.length()-1);
				week=valueString;
			}	
		}
		else
		{
			week="?";

			//校验
			record=recordsMap.get("31");
			Assert.notNull(record);
			enabled=(Boolean)record.get("enabled_");
			if(enabled)
			{
				day="*";
			}
			else
			{
				record=recordsMap.get("32");	
				String valueString=(String)record.get("value_");
				Assert.hasText(valueString,"请至少指定一个[天]值");
				valueString=valueString.substring(0, valueString.length()-1);
				day=valueString;
			}	
		}
		Pair<String,String> dayAndWeek = new Pair<String,String>(day, week);
		return dayAndWeek;
	}
	
	/**
	 * Record "41" with enabled_ true gives "*". Otherwise the value_ of record "42", minus its
	 * last character, is the month list, and an empty value fails with the month message.
	 */
	private String parseMonth(Map<String,Map<String,Object>>recordsMap)
	{
		Map<String,Object> record=recordsMap.get("41");
		Assert.notNull(record);
		boolean enabled=(Boolean)record.get("enabled_");
		String month=null;
		if(enabled)
		{
			month="*";
		}
		else
		{
			record=recordsMap.get("42");	
			String valueString=(String)record.get("value_");
			Assert.hasText(valueString,"请至少指定一个[月]值");
			valueString=valueString.substring(0, valueString.length()-1);
			month=valueString;
		}				
		return month;
	}
	
	/**
	 * Same scheme as parseMonth, using records "21" and "22".
	 */
	private String parseHour(Map<String,Map<String,Object>>recordsMap)
	{
		Map<String,Object> record=recordsMap.get("21");
		Assert.notNull(record);
		boolean enabled=(Boolean)record.get("enabled_");
		String hour=null;
		if(enabled)
		{
			hour="*";
		}
		else
		{
			record=recordsMap.get("22");	
			String valueString=(String)record.get("value_");
			Assert.hasText(valueString,"请至少指定一个[小时]值");
			valueString=valueString.substring(0, valueString.length()-1);
			hour=valueString;
		}			
		return hour;
	}
	
	/**
	 * Unlike the month and hour helpers, an enabled record "11" carries its own value_ as
	 * "start,step", which becomes Quartz increment syntax: "0,15" turns into "0/15". Anything
	 * other than exactly two comma-separated parts fails Assert.state. A disabled "11" falls back
	 * to record "12" with its trailing character removed.
	 */
	private String parseMinute(Map<String,Map<String,Object>>recordsMap)
	{
		Map<String,Object> record=recordsMap.get("11");
		Assert.notNull(record);
		boolean enabled=(Boolean)record.get("enabled_");
		String minute=null;
		if(enabled)
		{					
			String valueString=(String)record.get("value_");
			Assert.hasText(valueString);
			String[] valueArray= valueString.split(",");
			Assert.state(2==valueArray.length);
			String beginMinute = valueArray[0];
			String sepMinute = valueArray[1];
			minute=beginMinute+"/"+sepMinute;
		}
		else
		{
			record=recordsMap.get("12");	
			String valueString=(String)record.get("value_");
			Assert.hasText(valueString,"请至少指定一个[分]值");
			valueString=valueString.substring(0, valueString.length()-1);
			minute=valueString;
		}				
		return minute;
	}
	
	/**
	 * Same scheme as parseMinute, using records "01" and "02"; for example "5,30" becomes "5/30".
	 */
	private String parseSecond(Map<String,Map<String,Object>>recordsMap)
	{
		Map<String,Object> record=recordsMap.get("01");
		Assert.notNull(record);
		boolean enabled=(Boolean)record.get("enabled_");
		String second=null;
		if(enabled)
		{					
			String valueString=(String)record.get("value_");
			Assert.hasText(valueString);
			String[] valueArray= valueString.split(",");
			Assert.state(2==valueArray.length);
			String beginSecond = valueArray[0];
			String sepSecond = valueArray[1];
			second=beginSecond+"/"+sepSecond;
		}
		else
		{
			record=recordsMap.get("02");	
			String valueString=(String)record.get("value_");
			Assert.hasText(valueString,"请至少指定一个[秒]值");
			valueString=valueString.substring(0, valueString.length()-1);
			second=valueString;
		}			
		return second;
	}
	
	
	/**
	 * 验证Cron是否合法
	 * 
	 * @param cronExpr String
	 * @return Map<String, Object>
	 */
	private Map<String,Object> isValidCronExpression(String cronExpr) throws Exception
	{
		Assert.hasText(cronExpr);
		Map<String,Object> rmap=new HashMap<String, Object>();	
		try
		{
			boolean chk = CronExpression.isValidExpression(cronExpr);
			if(!chk)
			{
				// Reached only for an invalid expression. Any field count other than six gets a
				// generic message, and splitting on single spaces means doubled spaces also count
				// as extra fields.
				String[] al = cronExpr.split(" ");
				if(al.length!=6)
				{
					rmap.put("flag", false);
					rmap.put("errorMsg", "Cron表达式包含由5个空格分隔开的数字或者? * ，请检查输入中是否包含了空格非整数字符");
					return rmap;
				}
				else
				{
					try
					{
						// The expression is constructed again only to obtain the Quartz exception
						// message, which is translated when it matches one of the two recognised
						// wordings.
						new CronExpression(cronExpr); 	
					}
					catch(Exception ex)
					{
						if(ex.getMessage().indexOf("Unexpected character")!=-1)
						{
							rmap.put("flag", false);
							rmap.put("errorMsg", ex.getMessage().replaceAll("Unexpected character", "输入串种包含了无效字符"));
							return rmap;
						}
						else if(ex.getMessage().indexOf("can only be specfied for Day-of-Month or Day-of-Week")!=-1)
						{
							rmap.put("flag", false);
							rmap.put("errorMsg", ex.getMessage().replaceAll("can only be specfied for Day-of-Month or Day-of-Week", "只可以用来定义月份中的某天或者星期中的某天"));
							return rmap;
						}
					}
					
				}		
			}	
			// Reached when the expression is valid, or when it is invalid with six fields and an
			// unrecognised error; in the second case flag is false and no errorMsg is set.
			if(chk)
			{
				rmap.put("flag", true);
			}
			else
			{
				rmap.put("flag", false);				
			}		
		}
		catch (Exception e)
		{
			e.printStackTrace();					
			rmap.put("flag", false);
		}
		return rmap;
	}    
}
