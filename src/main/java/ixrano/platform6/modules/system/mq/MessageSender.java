/*
 * Sends a text message through a Spring JmsTemplate to that template's default destination. If no
 * template was injected, it fetches one from the Spring context on first use and keeps it.
 */
package ixrano.platform6.modules.system.mq;

import ixrano.platform6.core.spring.SpringFactory;

import org.springframework.jms.core.JmsTemplate;

/**
 * 消息发送
 */
public class MessageSender {

    public JmsTemplate jmsTemplate;//使用jms模板发送消息
    
    /**
     * 发送消息
     * 
     * @param message 消息
     */
    public void sendMessage(final String message) {
        if (null == jmsTemplate) {
            jmsTemplate = SpringFactory.getBean(JmsTemplate.class);
        }
        jmsTemplate.convertAndSend(message);
    }

    public void setJmsTemplate(JmsTemplate jmsTemplate) {
        this.jmsTemplate = jmsTemplate;
    }
    
}
