/*
 * Checks that MessageSender puts text on the JmsTemplate's default destination by reading it back
 * through a separate template that has a five-second receive timeout.
 */
package ixrano.platform6.modules.system.mq;

import static org.junit.Assert.assertEquals;

import ixrano.platform6.WebAppTestBase;
import ixrano.platform6.core.spring.SpringFactory;

import org.junit.Test;
import org.springframework.jms.core.JmsTemplate;

public class MessageSenderTest extends WebAppTestBase {

    @Test
    public void sentTextReachesTheDefaultDestination() {
        new MessageSender().sendMessage("消息 " + System.nanoTime() + " 到达");
        JmsTemplate consumer = new JmsTemplate(SpringFactory.getBean(JmsTemplate.class).getConnectionFactory());
        consumer.setReceiveTimeout(5000);
        // On timeout receiveAndConvert returns null, so a lost message fails with a
        // NullPointerException.
        String received = (String) consumer.receiveAndConvert(SpringFactory.getBean(JmsTemplate.class).getDefaultDestinationName());
        assertEquals(true, received.startsWith("消息 ") && received.endsWith(" 到达"));
    }
}
