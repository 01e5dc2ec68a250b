/*
 * Stand-in for the platform's sign-in service, which is not part of this program.
 * It checks nothing: it signs the request in as a seeded user (the platform administrator unless
 * the parameter loginName names another seeded login name) by writing the session map that the
 * platform keeps in Redis under a new session id, handed back in the cookie "mid" (the user, its
 * id, chief dept, organisation and IP).
 */
package ixrano.platform6.core.login;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.core.filter.session.RedisSessionService;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.shiroSecurity.contextThread.ContextCommonHolder;
import ixrano.platform6.core.web.IxranoResponseBody;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class LoginStubController {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @RequestMapping("/login")
    @ResponseBody
    public IxranoResponseBody login(@RequestParam(defaultValue = "admin") String loginName, HttpServletRequest request,
            HttpServletResponse response) {
        List<SysUser> users = jdbcTemplate.query("SELECT u.ID, u.LOGIN_NAME, u.NAME, u.NO, u.ORG_IDENTITY, u.SECRET_LEVEL, u.VALID_FLAG,"
                + " (SELECT MAX(r.DEPT_ID) FROM SYS_USER_DEPT_POSITION r WHERE r.USER_ID = u.ID AND r.IS_CHIEF_DEPT = '1') DEPT_ID"
                + " FROM SYS_USER u WHERE u.LOGIN_NAME = ?", new BeanPropertyRowMapper<SysUser>(SysUser.class), loginName);
        if (users.isEmpty()) {
            return new IxranoResponseBody(PlatformConstant.OpResult.failure, "no seeded user " + loginName);
        }
        SysUser user = users.get(0);
        Map<String, Object> session = new HashMap<String, Object>();
        session.put(SessionHelper.CURRENT_LOGINUSER, user);
        session.put("userId", user.getId());
        session.put("deptId", user.getDeptId());
        session.put(SessionHelper.CURRENT_ORG_IDENTITY, user.getOrgIdentity());
        session.put("CURRENT_IP", request.getRemoteAddr());
        String sessionId = ComUtil.getId();
        RedisSessionService.getInstance().saveSession(sessionId, session);
        Cookie cookie = new Cookie(ContextCommonHolder.SESSION_COOKIE, sessionId);
        cookie.setPath("/");
        cookie.setHttpOnly(true);
        response.addCookie(cookie);
        return new IxranoResponseBody(PlatformConstant.OpResult.success, user.getName());
    }
}
