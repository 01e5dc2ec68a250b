/*
 * Jackson ObjectMapper subclass with two shared, preconfigured instances. Both ignore unknown JSON
 * properties; the getInstance one also omits null fields and uses a fixed date pattern. The
 * overridden read and write methods rethrow JsonProcessingException as IllegalArgumentException,
 * so callers need no checked exception handling.
 */
package ixrano.platform6.commons.utils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 平台共用的 JSON 转换, 读写失败时抛出非受检异常
 */
public class JsonHelper extends ObjectMapper {

    /**
     * ObjectMapper is Serializable, so the subclass declares its own version id.
     */
    private static final long serialVersionUID = 1L;

    private static final JsonHelper INSTANCE = new JsonHelper(true);

    private static final JsonHelper BASE_INSTANCE = new JsonHelper(false);

    /**
     * The constructor is private, so the two static fields hold the only instances. Because they
     * are shared, changing their configuration later affects every caller.
     */
    private JsonHelper(boolean configured) {
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        if (configured) {
            setSerializationInclusion(JsonInclude.Include.NON_NULL);
            setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        }
    }

    /** 不输出 null 属性, 日期为 yyyy-MM-dd HH:mm:ss */
    public static JsonHelper getInstance() {
        return INSTANCE;
    }

    /** 默认配置 */
    public static JsonHelper getBaseInstance() {
        return BASE_INSTANCE;
    }

    @Override
    public String writeValueAsString(Object value) {
        try {
            return super.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            // The cause is kept, so Jackson's message and location stay in the stack trace.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public <T> T readValue(String content, Class<T> valueType) {
        try {
            return super.readValue(content, valueType);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public <T> T readValue(String content, TypeReference<T> valueTypeRef) {
        try {
            return super.readValue(content, valueTypeRef);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 按给定日期格式读取, 不改变本对象的配置
     */
    public <T> T readValue(String content, DateFormat dateFormat, TypeReference<T> valueTypeRef) {
        try {
            // The date format goes into the config of a derived reader, which leaves the shared
            // instance's own date setting unchanged. Any IOException is wrapped, not only parse
            // errors.
            return readerFor(valueTypeRef).with(getDeserializationConfig().with(dateFormat)).readValue(content);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
