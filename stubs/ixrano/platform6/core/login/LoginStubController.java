/*
 * Stand-in for the platform's sign-in service, which is not part of this program.
 * It checks nothing: it signs the request in as a seeded user (the platform administrator unless
 * the parameter loginName names another seeded login name) by writing the session map that the
 * platform keeps in Redis under the session id.
 */
package ixrano.platform6.core.login;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.filter.session.RedisSessionService;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.web.IxranoResponseBody;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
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
    public IxranoResponseBody login(@RequestParam(defaultValue = "admin") String loginName, HttpServletRequest request) {
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
                "SELECT ID, LOGIN_NAME, NAME, ORG_IDENTITY FROM SYS_USER WHERE LOGIN_NAME = ?", loginName);
        if (rows.isEmpty()) {
            return new IxranoResponseBody(PlatformConstant.OpResult.failure, "no seeded user " + loginName);
        }
        Map<String, Object> row = rows.get(0);
        SysUser user = new SysUser();
        user.setId((String) row.get("ID"));
        user.setLoginName((String) row.get("LOGIN_NAME"));
        user.setName((String) row.get("NAME"));
        Map<String, Object> session = new HashMap<String, Object>();
        session.put(SessionHelper.CURRENT_LOGINUSER, user);
        session.put("userId", user.getId());
        session.put(SessionHelper.CURRENT_ORG_IDENTITY, row.get("ORG_IDENTITY"));
        session.put("CURRENT_IP", request.getRemoteAddr());
        RedisSessionService.getInstance().saveSession(request.getSession(true).getId(), session);
        return new IxranoResponseBody(PlatformConstant.OpResult.success, user.getName());
    }
}
