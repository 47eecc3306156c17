/*
 * Jackson message converter that also accepts JSON bodies labelled as text/plain or text/html.
 */
package atlas.cloud.encrypt.util;

import java.util.Arrays;

import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * 同时读取以text/plain、text/html返回的json
 */
public class WxMappingJackson2HttpMessageConverter extends MappingJackson2HttpMessageConverter {

    public WxMappingJackson2HttpMessageConverter() {
        // This list replaces the default, which covers only the JSON media types, so JSON sent
        // with a text type is still parsed.
        setSupportedMediaTypes(Arrays.asList(MediaType.APPLICATION_JSON, new MediaType("application", "*+json"),
                MediaType.TEXT_PLAIN, MediaType.TEXT_HTML));
    }
}
