/*
 * Serves the platform's version and license screens under /systemversion; two handlers only pick a
 * view. The others scan WEB-INF recursively for platform jar files and read Implementation-Title,
 * Implementation-Version and the build date from each jar manifest into PlatformVersion objects,
 * returned as model data or a small HTML table. The license handlers also borrow a connection from
 * the injected Redis sentinel pool and read the JSON under key platform6.license.bean into a
 * string map, taking customName as the licensee. findFiles walks the directory tree and uses
 * wildcardMatch to test each file name against a pattern such as ixrano-platform6-core*.jar.
 */
package ixrano.platform6.modules.system.versionInfo.action;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.redis.JedisSentinelPool;
import ixrano.platform6.modules.system.versionInfo.domain.PlatformVersion;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import redis.clients.jedis.ShardedJedis;

/**
 * 系统版本信息
 */
@Controller
@RequestMapping("/systemversion")
public class VersionInfoAction{
    /**
     * Shared timestamp formatter; FastDateFormat instances can be used by concurrent request
     * threads, unlike SimpleDateFormat.
     */
    private static final FastDateFormat sdf = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");
    /**
     * Redis pool the license handlers borrow a ShardedJedis from; each borrow is paired with
     * returnResource in a finally block.
     */
    @Autowired
    private JedisSentinelPool jedisSentinelPool;

    private static Logger logger = LoggerFactory.getLogger(VersionInfoAction.class);

    /**
     * Returns the version page view with an empty model.
     */
    @RequestMapping("/info")
    public ModelAndView getVersion() {
        ModelAndView mav = new ModelAndView();
        mav.setViewName("ixrano/platform6/modules/system/versioninfo/VersionInfo");
        return mav;
    }

    /**
     * Returns the alert view; the request and response parameters are not read.
     */
    @RequestMapping("/toVesionAlert")
    public ModelAndView toVersionAlert(HttpServletRequest request, HttpServletResponse response) {
        ModelAndView mav = new ModelAndView("ixrano/platform6/modules/system/versioninfo/VersionAlert");
        return mav;
    }

    /**
     * Lists every jar under WEB-INF, at any depth, whose name matches ixrano-platform6*.jar, one
     * PlatformVersion per jar, under model keys success and rows.
     */
    @RequestMapping("/getJarInfo")
    public ModelAndView getJarInfo(HttpServletRequest request) throws Exception {
        String rootPath= SessionHelper.getAppRealPath(request);
        String libPath = rootPath + "WEB-INF";
        // The pattern covers the core jar and any other jar whose name starts with
        // ixrano-platform6, e.g. ixrano-platform6-core.jar.
        String fileName = "ixrano-platform6*.jar";
        List<File> resultList = new ArrayList<File>();
        findFiles(libPath, fileName, resultList);
        List<PlatformVersion> versionList = new ArrayList<PlatformVersion>();
        if (resultList.size() > 0)
        {
            for (int i = 0; i < resultList.size(); i++)
            {
                // Each jar is opened, its main manifest attributes are read, and it is closed
                // before the next one.
                JarFile jarFile = new JarFile(resultList.get(i));
                Manifest manifest = jarFile.getManifest();
                Attributes attr = manifest.getMainAttributes();
                String implementationTitle = attr.getValue("Implementation-Title");
                String implementationVersion = attr.getValue("Implementation-Version");
                String buildDate = attr.getValue("Build-Date");
                PlatformVersion pv = new PlatformVersion();
                // Concatenating with an empty string turns a missing attribute into the text
                // "null" instead of a null field.
                pv.setBuiltAt(buildDate + "");
                pv.setImplementationTitle(implementationTitle + "");
                pv.setImplementationVersion(implementationVersion + "");
                versionList.add(pv);
                jarFile.close();
            }
        }
        PlatformVersion pv = new PlatformVersion();
        pv.setBuiltAt(sdf.format(new Date()));
        pv.setImplementationTitle("授权版本");
        pv.setImplementationVersion(System.getProperty("aivcit_platform6.license"));
        ModelAndView mav = new ModelAndView();
        mav.addObject("success", true);
        mav.addObject("rows", versionList);
        return mav;
    }

    /**
     * Returns an HTML fragment naming the licensee read from Redis, written directly as the
     * response body.
     */
    @RequestMapping("/getLicenseInfo")
    @ResponseBody
    public String getLicenseInfo(HttpServletRequest request) throws Exception {
        logger.info("=========开始解析平台版本号");
        String rootPath=SessionHelper.getAppRealPath(request);
        // Appending the separator lets the next line form a proper path: a root of /opt/app
        // becomes /opt/app/WEB-INF rather than /opt/appWEB-INF.
        if(!rootPath.endsWith("/")) {
            rootPath += "/";
        }
        String libPath = rootPath + "WEB-INF";
        // Narrower than the pattern in getJarInfo, so only the core jar's manifest is used.
        String fileName = "ixrano-platform6-core*.jar";
        List<File> resultList = new ArrayList<File>();
        findFiles(libPath, fileName, resultList);
        PlatformVersion pv = new PlatformVersion();
        if (resultList.size() > 0)
        {
            // If several files match, the first one returned by the directory walk wins; File.list
            // gives no guaranteed order.
            JarFile jarFile = new JarFile(resultList.get(0));
            Manifest manifest = jarFile.getManifest();
            Attributes attr = manifest.getMainAttributes();
            String implementationTitle = attr.getValue("Implementation-Title");
            String implementationVersion = attr.getValue("Implementation-Version");
            String builtAt = attr.getValue("Build-Date");
            // A manifest whose Build-Date is missing or only whitespace falls back to the
            // build-time attribute, which may itself be absent and then ends up as "null".
            if(builtAt == null || builtAt.trim().length()==0) {
                builtAt = attr.getValue("build-time");
            }
            pv.setBuiltAt(builtAt + "");
            pv.setImplementationTitle(implementationTitle + "");
            pv.setImplementationVersion(implementationVersion + "");
            jarFile.close();
        }
        logger.info("=========平台版本号为："+pv.getImplementationVersion());

        ShardedJedis jedis = null;
        Map<String, String> map = new HashMap<String, String>();
        // If anything in this block throws, the exception is swallowed and map stays the empty
        // HashMap, so customName below reads as null.
        try {
            jedis = jedisSentinelPool.getResource();
            map = (JsonHelper.getInstance()).readValue(
                    jedis.get("platform6.license.bean"), new TypeReference<Map<String, String>>() {
                    });
        } catch (Exception ex) {
        } finally {
            // The connection is returned only if one was obtained; a failing getResource leaves
            // jedis null.
            if (jedis != null) {
                jedisSentinelPool.returnResource(jedis);
            }
        }
        pv.setAuth(map.get("customName"));
        StringBuffer buffer = new StringBuffer();
        buffer.append("<table width=\"400px\" style='font-size:12px;'>");
        buffer.append("<tr >");

        buffer.append(" <td nowrap height=\"30\"><strong>授权对象: </strong></td>");
        buffer.append(" <td nowrap>&nbsp;").append(pv.auth).append("</td>");
        buffer.append("</tr>");
        buffer.append("<tr>");
        buffer.append(" <td  nowrap height=\"30\"><strong>版权所有: </strong></td>");
        buffer.append("  <td nowrap height=\"20\">&nbsp;SAMPLE SOFTWARE INC.(示例软件公司)</td>");
        buffer.append("</tr>");
        buffer.append("</table>");
        return buffer.toString();
    }

    /**
     * Same jar lookup and Redis read as getLicenseInfo, but the HTML fragment shows the core jar's
     * build date and platform version.
     */
    @RequestMapping("/getVersionInfo")
    @ResponseBody
    public String getVersionInfo(HttpServletRequest request) throws Exception {
        logger.info("=========开始解析平台版本号");
        String rootPath=SessionHelper.getAppRealPath(request);
        if(!rootPath.endsWith("/")) {
            rootPath += "/";
        }
        String libPath = rootPath + "WEB-INF";
        String fileName = "ixrano-platform6-core*.jar";
        List<File> resultList = new ArrayList<File>();
        findFiles(libPath, fileName, resultList);
        PlatformVersion pv = new PlatformVersion();
        if (resultList.size() > 0)
        {
            JarFile jarFile = new JarFile(resultList.get(0));
            Manifest manifest = jarFile.getManifest();
            Attributes attr = manifest.getMainAttributes();
            String implementationTitle = attr.getValue("Implementation-Title");
            String implementationVersion = attr.getValue("Implementation-Version");
            String builtAt = attr.getValue("Build-Date");
            if(builtAt == null || builtAt.trim().length()==0) {
                builtAt = attr.getValue("build-time");
            }
            pv.setBuiltAt(builtAt + "");
            pv.setImplementationTitle(implementationTitle + "");
            pv.setImplementationVersion(implementationVersion + "");
            jarFile.close();
        }
        logger.info("=========平台版本号为："+pv.getImplementationVersion());

        ShardedJedis jedis = null;
        Map<String, String> map = new HashMap<String, String>();
        try {
            jedis = jedisSentinelPool.getResource();
            map = (JsonHelper.getInstance()).readValue(
                    jedis.get("platform6.license.bean"), new TypeReference<Map<String, String>>() {
                    });
        } catch (Exception ex) {
        } finally {
            if (jedis != null) {
                jedisSentinelPool.returnResource(jedis);
            }
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("<table width=\"200px\" style='font-size:12px;'>");
        buffer.append("<tr >");

        buffer.append(" <td nowrap height=\"30\" align='right' width='10%'><strong>构建日期: </strong></td>");
        // builtAt here already holds the build-time fallback, or "null" when neither attribute
        // exists.
        buffer.append(" <td nowrap align='left' align='left'>&nbsp;").append(pv.builtAt).append("</td>");
        buffer.append("</tr>");
        buffer.append("<tr>");
        buffer.append(" <td nowrap height=\"30\" align='right'><strong>平台版本: </strong></td>");
        buffer.append(" <td nowrap height=\"30\" align='left'>").append(pv.implementationVersion).append("</td>");
        buffer.append("</tr>");
        buffer.append("</table>");
        return buffer.toString();

    }

    /**
     * Returns the core jar's PlatformVersion, with the licensee from Redis, as model entries
     * success and pv; unlike the HTML handlers it uses Build-Date alone, with no build-time
     * fallback.
     */
    @RequestMapping("/getCoreJarInfo")
    public ModelAndView getCoreJarInfo(HttpServletRequest request) throws Exception {

        logger.info("=========开始解析平台版本号");
        String rootPath=SessionHelper.getAppRealPath(request);
        if(!rootPath.endsWith("/")) {
            rootPath += "/";
        }
        String libPath = rootPath + "WEB-INF";
        String fileName = "ixrano-platform6-core*.jar";
        List<File> resultList = new ArrayList<File>();
        findFiles(libPath, fileName, resultList);
        PlatformVersion pv = new PlatformVersion();
        if (resultList.size() > 0)
        {
            JarFile jarFile = new JarFile(resultList.get(0));
            Manifest manifest = jarFile.getManifest();
            Attributes attr = manifest.getMainAttributes();
            String implementationTitle = attr.getValue("Implementation-Title");
            String implementationVersion = attr.getValue("Implementation-Version");
            String builtAt = attr.getValue("Build-Date");

            pv.setBuiltAt(builtAt + "");
            pv.setImplementationTitle(implementationTitle + "");
            pv.setImplementationVersion(implementationVersion + "");
            jarFile.close();
        }
        logger.info("=========平台版本号为："+pv.getImplementationVersion());

        ShardedJedis jedis = null;
        Map<String, String> map = new HashMap<String, String>();
        try {
            jedis = jedisSentinelPool.getResource();
            map = (JsonHelper.getInstance()).readValue(
                    jedis.get("platform6.license.bean"), new TypeReference<Map<String, String>>() {
                    });
        } catch (Exception ex) {
        } finally {
            if (jedis != null) {
                jedisSentinelPool.returnResource(jedis);
            }
        }
        // customName is null when the Redis read above failed.
        pv.setAuth(map.get("customName"));
        ModelAndView mav = new ModelAndView();
        mav.addObject("success", true);
        mav.addObject("pv", pv);
        return mav;
    }

    //通配符匹配
    private static boolean wildcardMatch(String pattern, String str) {
        // Pattern may contain '*' (any run of characters, including none) and '?' (exactly one
        // character); everything else must match literally. Example: "ixrano-platform6*.jar"
        // matches "ixrano-platform6-core.jar".
        int patternLength = pattern.length();
        int strLength = str.length();
        int strIndex = 0;
        char ch;
        for (int patternIndex = 0; patternIndex < patternLength; patternIndex++) {
            ch = pattern.charAt(patternIndex);
            if (ch == '*') {
                //通配符星号*表示可以匹配任意多个字符
                while (strIndex < strLength) {
                    // Tries the rest of the pattern against each remaining suffix, shortest skip
                    // first: for *.jar against core.jar, .jar is checked against core.jar,
                    // ore.jar, re.jar, e.jar and then .jar, which succeeds.
                    if (wildcardMatch(pattern.substring(patternIndex + 1), str.substring(strIndex))) {
                        return true;
                    }
                    // If no suffix matches, the loop ends with strIndex equal to strLength, so
                    // whatever follows the star must match nothing: a trailing star matches an
                    // empty remainder (a* against a), while a later literal fails (*b against ac).
                    strIndex++;
                }
            } else if (ch == '?') {
                //通配符问号?表示匹配任意一个字符
                strIndex++;
                // Example: ? against an empty string moves strIndex to 1, past strLength 0, so the
                // match fails.
                if (strIndex > strLength) {
                    //表示str中已经没有字符匹配?了。
                    return false;
                }
            } else {
                // A literal needs a character left and an exact, case-sensitive match.
                if ((strIndex >= strLength) || (ch != str.charAt(strIndex))) {
                    return false;
                }
                strIndex++;
            }
        }
        // The whole string must be consumed: ab against abc ends with strIndex 2 and strLength 3,
        // so it fails.
        return (strIndex == strLength);
    }
    //按文件名查找文件
    private static void findFiles(String baseDirName,
                                  String targetFileName, List<File> fileList) {

        // Recursively collects, into fileList, the absolute paths of files anywhere under
        // baseDirName whose bare name matches the wildcard pattern; directory names are never
        // matched, only descended into.
        String tempName=null;
        //判断目录是否存在
        File baseDir = new File(baseDirName);

        // A missing or non-directory base is only logged and fileList is left unchanged, so
        // callers see an empty result and skip the manifest read.
        if (!baseDir.exists() || !baseDir.isDirectory()) {
            logger.error("文件查找失败：" + baseDirName + "不是一个目录！");
        } else {
            String[] filelist = baseDir.list();
            for (int i = 0; i < filelist.length; i++) {
                File readfile = new File(baseDirName + File.separator + filelist[i]);
                if (!readfile.isDirectory()) {
                    tempName =  readfile.getName();
                    // Only the file name is compared, so a matching jar in any subfolder of
                    // WEB-INF, not just lib, is included.
                    if (wildcardMatch(targetFileName,tempName)) {
                        fileList.add(readfile.getAbsoluteFile());
                    }

                } else if (readfile.isDirectory()) {
                    findFiles(baseDirName + File.separator + filelist[i],targetFileName, fileList);
                }
            }
        }

    }
}
