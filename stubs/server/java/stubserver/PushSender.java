package stubserver;

import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;

import java.net.InetAddress;

/**
 * 后端的推送发送方：以 server@localhost（密码 server）登录推送服务器（prosody），
 * 把推送作为 XMPP chat 消息发给司机 &lt;司机编号小写&gt;@localhost。
 * 消息体是 JSON：{"type":类型,"title":标题,"message":内容,"extras":订单JSON字符串}。
 * 第一次发送时才连接；账号不存在时先带内注册。
 */
public class PushSender {

    private static final String DOMAIN = "localhost";
    private static final String USERNAME = "server";
    private static final String PASSWORD = "server";

    private final String host;
    private final int port;
    private XMPPTCPConnection connection;

    public PushSender(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * 发送一条推送
     *
     * @param type pushOrder / paySuccessful / cancelOrder / grabSuccess / grabFailure
     * @param extrasJson 订单的 JSON（OrderInfo 的字段名）
     */
    public synchronized void send(String driverId, String type, String title, String message, String extrasJson)
            throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("title", title);
        body.addProperty("message", message);
        body.addProperty("extras", extrasJson);
        ChatManager.getInstanceFor(connection())
                .chatWith(JidCreate.entityBareFrom(driverId.toLowerCase() + "@" + DOMAIN))
                .send(body.toString());
    }

    // 已登录的连接；没有或已断开时重新连接并登录
    private XMPPTCPConnection connection() throws Exception {
        if (connection != null && connection.isAuthenticated()) {
            return connection;
        }
        if (connection != null) {
            connection.disconnect();
        }
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(DOMAIN)
                .setHostAddress(InetAddress.getByName(host))
                .setPort(port)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setResource("stubserver")
                .build();
        connection = new XMPPTCPConnection(config);
        connection.connect();
        try {
            connection.login(USERNAME, PASSWORD);
        } catch (SASLErrorException e) {
            // 账号还不存在：带内注册后再登录
            AccountManager accountManager = AccountManager.getInstance(connection);
            // The connection runs with security disabled, and Smack's AccountManager refuses to
            // create an account over an unencrypted connection unless this flag is set.
            accountManager.sensitiveOperationOverInsecureConnection(true);
            accountManager.createAccount(Localpart.from(USERNAME), PASSWORD);
            connection.login(USERNAME, PASSWORD);
        }
        return connection;
    }
}
