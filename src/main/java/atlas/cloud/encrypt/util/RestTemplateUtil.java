/*
 * Static helpers that send HTTP GET, POST, PUT and DELETE calls through Spring's RestTemplate and
 * return the response body, mostly parsed into a fastjson JSONObject. Each call builds a fresh
 * RestTemplate through getRestTemplate, so no client state is shared between calls.
 * getRestTemplate picks HttpsClientRequestFactory when the URL starts with "https", sets UTF-8 on
 * the string converter and appends WxMappingJackson2HttpMessageConverter. Most methods copy caller
 * headers into HttpHeaders, wrap them in an HttpEntity and call exchange. Several methods catch
 * any failure, log it and rethrow a new Exception whose message holds the URL and the original
 * message.
 */
package atlas.cloud.encrypt.util;

import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class RestTemplateUtil {

    private static final Logger log = LoggerFactory.getLogger(RestTemplateUtil.class);

    /**
     * Sends a GET with the token under the caller-chosen header name tokenKey. The JSON accept
     * header is added only when the token is non-blank, so a blank token sends no extra headers.
     * Any failure is logged and rethrown as a plain Exception with the URL in its message,
     * including 4xx/5xx responses, which RestTemplate's default error handler turns into
     * exceptions.
     */
    public static JSONObject get(String url, String token, String tokenKey) throws Exception {
        try {
            RestTemplate restTemplate = getRestTemplate(url);
            HttpHeaders headers = new HttpHeaders();
            if (StringUtils.isNotBlank(token)){
                headers.set(tokenKey, token);
                headers.set("accept", "application/json");
            }
            HttpEntity<String> requestEntity = new HttpEntity<String>(headers);
            ResponseEntity<JSONObject> res = restTemplate.exchange(url, HttpMethod.GET, requestEntity, JSONObject.class);
            return res.getBody();
        } catch (Exception e) {
            // The message template embeds the URL and the cause's message; the other wrapping
            // methods reuse the same text.
            String msg =String.format("发送rest请求出错；url地址【%s】,错误信息：【%s】", url, e.getMessage());
            log.error(msg);
            throw new Exception(msg);
        }
    }

    /**
     * Same as the three-argument get, with the header name fixed to loginToken.
     */
    public static JSONObject get(String url, String token) throws Exception {
        try {
            RestTemplate restTemplate = getRestTemplate(url);
            HttpHeaders headers = new HttpHeaders();
            if (StringUtils.isNotBlank(token)){
                headers.set("loginToken", token);
                headers.set("accept", "application/json");
            }
            HttpEntity<String> requestEntity = new HttpEntity<String>(headers);
            ResponseEntity<JSONObject> res = restTemplate.exchange(url, HttpMethod.GET, requestEntity, JSONObject.class);
            return res.getBody();
        } catch (Exception e) {
            String msg =String.format("发送rest请求出错；url地址【%s】,错误信息：【%s】", url, e.getMessage());
            log.error(msg);
            throw new Exception(msg);
        }
    }

    /**
     * Every header entry is applied with add, so a name that is already present gains a second
     * value. header must not be null: entrySet is called without a check, and the resulting
     * NullPointerException is wrapped like any other failure.
     */
    public static JSONObject get(String url, Map<String,String> header) throws Exception {
        try {
            RestTemplate restTemplate = getRestTemplate(url);
            HttpHeaders headers = new HttpHeaders();
            for (Map.Entry<String,String> entry: header.entrySet()){
                headers.add(entry.getKey(), entry.getValue());
            }
            HttpEntity<String> requestEntity = new HttpEntity<String>(headers);
            ResponseEntity<JSONObject> res = restTemplate.exchange(url, HttpMethod.GET, requestEntity, JSONObject.class);
            return res.getBody();
        } catch (Exception e) {
            String msg =String.format("发送rest请求出错；url地址【%s】,错误信息：【%s】", url, e.getMessage());
            log.error(msg);
            throw new Exception(msg);
        }
    }

    /**
     * Works like get(url, header) but returns a wrapper object rather than the bare body.
     */
    public static JSONObject get3(String url, Map<String,String> header) throws Exception {
        try {
            JSONObject result = new JSONObject();
            RestTemplate restTemplate = getRestTemplate(url);
            HttpHeaders headers = new HttpHeaders();
            for (Map.Entry<String,String> entry: header.entrySet()){
                headers.add(entry.getKey(), entry.getValue());
            }
            HttpEntity<String> requestEntity = new HttpEntity<String>(headers);
            ResponseEntity<JSONObject> res = restTemplate.exchange(url, HttpMethod.GET, requestEntity, JSONObject.class);
            JSONObject body = res.getBody();
            HttpHeaders headers1 = res.getHeaders();
            // The parsed body goes under "body" and the response's HttpHeaders under "headers";
            // callers read those two keys.
            result.put("body", body);
            result.put("headers",headers1);
            return result;
        } catch (Exception e) {
            String msg =String.format("发送rest请求出错；url地址【%s】,错误信息：【%s】", url, e.getMessage());
            log.error(msg);
            throw new Exception(msg);
        }
    }

    /**
     * HttpGET请求
     * @param url
     * @return
     */
    public static JSONObject get(String url){
        // Plain GET with no custom headers and no try/catch, so RestTemplate exceptions reach the
        // caller unwrapped.
        RestTemplate restTemplate = getRestTemplate(url);
        ResponseEntity<JSONObject> response = restTemplate.getForEntity(url, JSONObject.class);
        return response.getBody();
    }

    public static String get2(String url){
        // Returns the raw body as text. The UTF-8 default set in getRestTemplate is used when the
        // response's Content-Type names no charset.
        RestTemplate restTemplate = getRestTemplate(url);
        return restTemplate.getForObject(url, String.class);
    }

    /**
     * POSTs a caller-built entity, so the headers and body type are the caller's choice. Failures
     * are rethrown as a new Exception carrying only the message, without logging.
     */
    public static JSONObject post2(String url, HttpEntity httpEntity) throws Exception {
        try {
            RestTemplate restTemplate = getRestTemplate(url);
            ResponseEntity<JSONObject> response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, JSONObject.class);
            return response.getBody();
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * FORM表单类型发送请求
     * @param url
     * @param form
     * @return
     */
    public static JSONObject post(String url, MultiValueMap<String,Object> form, Map<String,String> header){
        // header may be null. Its entries are added first, then Content-Type is forced to
        // form-urlencoded, which replaces any Content-Type the caller supplied.
        RestTemplate restTemplate = getRestTemplate(url);
        HttpHeaders headers = new HttpHeaders();
        if (header != null){
            for (Map.Entry<String,String> entry : header.entrySet()){
                headers.add(entry.getKey(), entry.getValue());
            }
        }
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<>(form, headers);
        ResponseEntity<JSONObject> response = restTemplate.postForEntity(url, request, JSONObject.class);
        return response.getBody();
    }

    /**
     * Form POST like post(url, form, header), but with per-call timeouts in seconds;
     * connectTimeout 3 and readTimeout 10 become 3000 ms and 10000 ms.
     */
    public static JSONObject postWithHeader(String url, MultiValueMap<String,Object> form, Map<String,String> header, int connectTimeout, int readTimeout){
        RestTemplate restTemplate = getRestTemplate(url, connectTimeout, readTimeout);
        HttpHeaders headers = new HttpHeaders();
        if (header != null){
            for (Map.Entry<String,String> entry : header.entrySet()){
                headers.add(entry.getKey(), entry.getValue());
            }
        }
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<>(form, headers);
        ResponseEntity<JSONObject> response = restTemplate.postForEntity(url, request, JSONObject.class);
        return response.getBody();
    }
    /**
     * POSTs headers only, with no body. Caller entries are applied with set, so a header name
     * keeps only its last value, and Content-Type is then forced to JSON.
     */
    public static JSONObject postWithHeader(String url, Map<String,String> header, int connectTimeout, int readTimeout){
        RestTemplate restTemplate = getRestTemplate(url, connectTimeout, readTimeout);
        HttpHeaders headers = new HttpHeaders();
        if (header != null){
            for (Map.Entry<String,String> entry : header.entrySet()){
                headers.set(entry.getKey(), entry.getValue());
            }
        }
        headers.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<String> request = new HttpEntity<>(headers);
        ResponseEntity<JSONObject> response = restTemplate.postForEntity(url, request, JSONObject.class);
        return response.getBody();
    }
    /**
     * The body is a string that is already urlencoded, for example a=1&b=2, and it is sent exactly
     * as given under a form-urlencoded Content-Type.
     */
    public static JSONObject post(String url, String urlEncoded){
        RestTemplate restTemplate = getRestTemplate(url);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<String> request = new HttpEntity<>(urlEncoded, headers);
        ResponseEntity<JSONObject> response = restTemplate.postForEntity(url, request, JSONObject.class);
        return response.getBody();
    }
    /**
     * No Content-Type is set, so Spring's form converter decides: if every value is a String the
     * form goes urlencoded, and any other value type switches it to multipart.
     */
    public static JSONObject post(String url, MultiValueMap<String,Object> form){
        RestTemplate restTemplate = getRestTemplate(url);
        HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<>(form);
        ResponseEntity<JSONObject> response = restTemplate.postForEntity(url, request, JSONObject.class);
        return response.getBody();
    }
    /**
     * Serialises params with fastjson's toString and posts the text with a JSON Accept header. A
     * null params throws before sending, and that error is logged and wrapped like a request
     * error.
     */
    public static JSONObject postJson(String url, JSONObject params) throws Exception {
        try {
            RestTemplate restTemplate = getRestTemplate(url);
            HttpHeaders headers = new HttpHeaders();
            // The charset is part of the media type so the string converter encodes the body in
            // UTF-8 rather than its own default.
            MediaType type = MediaType.parseMediaType(MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8");
            headers.setContentType(type);
            headers.add("Accept", MediaType.APPLICATION_JSON.toString());
            HttpEntity<String> formEntity = new HttpEntity<>(params.toString(), headers);
            ResponseEntity<JSONObject> res = restTemplate.exchange(url, HttpMethod.POST, formEntity, JSONObject.class);
            return res.getBody();
        } catch (Exception e) {
            String msg =String.format("发送rest请求出错；url地址【%s】,错误信息：【%s】", url, e.getMessage());
            log.error(msg);
            throw new Exception(msg);
        }
    }

    /**
     * 下载文件
     * @param url 已编码的地址
     * @return 字节流
     * @throws Exception
     */
    public static InputStream getInputStream(String url) throws Exception{
        // The URL must already be percent-encoded. build(true) marks it as encoded, so a %20 stays
        // %20 instead of becoming %2520.
        RestTemplate restTemplate = getRestTemplate(url);
        UriComponentsBuilder uriComponentsBuilder = UriComponentsBuilder.fromUriString(url);
        URI uri = uriComponentsBuilder.build(true).toUri();
        ResponseEntity<Resource> entity = restTemplate.getForEntity(uri, Resource.class);
        // A response with no body makes getBody return null, and this line then throws
        // NullPointerException.
        return entity.getBody().getInputStream();
    }

    /**
     * Builds a new client with a 5000 ms connect timeout and a 30000 ms read timeout. For an https
     * URL the plain-factory template is discarded and replaced by one on HttpsClientRequestFactory
     * with the same timeouts. url must not be null.
     */
    public static RestTemplate getRestTemplate(String url){
        SimpleClientHttpRequestFactory simpleClientHttpRequestFactory = new SimpleClientHttpRequestFactory();
        simpleClientHttpRequestFactory.setConnectTimeout(5000);
        simpleClientHttpRequestFactory.setReadTimeout(30000);
        RestTemplate restTemplate = new RestTemplate(simpleClientHttpRequestFactory);
        if(url.toLowerCase().startsWith("https")){
            HttpsClientRequestFactory httpsClientRequestFactory = new HttpsClientRequestFactory();
            httpsClientRequestFactory.setConnectTimeout(5000);
            httpsClientRequestFactory.setReadTimeout(30000);
            restTemplate = new RestTemplate(httpsClientRequestFactory);
        }
        // Only the first StringHttpMessageConverter gets UTF-8. Its default is ISO-8859-1, which
        // would garble non-Latin text in responses that name no charset.
        List<HttpMessageConverter<?>> converters = restTemplate.getMessageConverters();
        if(converters!=null && !converters.isEmpty()){
            for(int i=0;i<converters.size();i++){
                if(converters.get(i) instanceof StringHttpMessageConverter){
                    StringHttpMessageConverter converter = (StringHttpMessageConverter) converters.get(i);
                    converter.setDefaultCharset(Charset.forName("UTF-8"));
                    break;
                }
            }
        }
        // Appending WxMappingJackson2HttpMessageConverter puts it last. Converters are tried in
        // order, so it only reads responses that none of the default converters accept.
        restTemplate.setMessageConverters(converters);
        restTemplate.getMessageConverters().add(new WxMappingJackson2HttpMessageConverter());
        return restTemplate;
    }

    /**
     * Builds the client the same way as getRestTemplate(url), but the timeouts come in seconds and
     * are multiplied by 1000; 5 and 30 reproduce the defaults. Inputs of 2147484 or more overflow
     * the int multiplication.
     */
    public static RestTemplate getRestTemplate(String url, int connectTimeout, int readTimeout){
        SimpleClientHttpRequestFactory simpleClientHttpRequestFactory = new SimpleClientHttpRequestFactory();
        simpleClientHttpRequestFactory.setConnectTimeout(connectTimeout * 1000);
        simpleClientHttpRequestFactory.setReadTimeout(readTimeout * 1000);
        RestTemplate restTemplate = new RestTemplate(simpleClientHttpRequestFactory);
        if(url.toLowerCase().startsWith("https")){
            HttpsClientRequestFactory httpsClientRequestFactory = new HttpsClientRequestFactory();
            httpsClientRequestFactory.setConnectTimeout(connectTimeout * 1000);
            httpsClientRequestFactory.setReadTimeout(readTimeout * 1000);
            restTemplate = new RestTemplate(httpsClientRequestFactory);
        }
        List<HttpMessageConverter<?>> converters = restTemplate.getMessageConverters();
        if(converters!=null && !converters.isEmpty()){
            for(int i=0;i<converters.size();i++){
                if(converters.get(i) instanceof StringHttpMessageConverter){
                    StringHttpMessageConverter converter = (StringHttpMessageConverter) converters.get(i);
                    converter.setDefaultCharset(Charset.forName("UTF-8"));
                    break;
                }
            }
        }
        restTemplate.setMessageConverters(converters);
        restTemplate.getMessageConverters().add(new WxMappingJackson2HttpMessageConverter());
        return restTemplate;
    }

    /**
     * DELETE with the same optional loginToken and accept headers and the same error wrapping as
     * get(url, token); any response body is parsed as JSON.
     */
    public static JSONObject delete(String url, String token) throws Exception {
        try {
            RestTemplate restTemplate = getRestTemplate(url);
            HttpHeaders headers = new HttpHeaders();
            if (StringUtils.isNotBlank(token)){
                headers.set("loginToken", token);
                headers.set("accept", "application/json");
            }
            HttpEntity<String> requestEntity = new HttpEntity<String>(headers);
            ResponseEntity<JSONObject> res = restTemplate.exchange(url, HttpMethod.DELETE, requestEntity, JSONObject.class);
            return res.getBody();
        } catch (Exception e) {
            String msg =String.format("发送rest请求出错；url地址【%s】,错误信息：【%s】", url, e.getMessage());
            log.error(msg);
            throw new Exception(msg);
        }
    }

    /**
     * PUT with no request body, only the optional loginToken and accept headers; errors are logged
     * and wrapped as in get.
     */
    public static JSONObject put(String url, String token) throws Exception {
        try {
            RestTemplate restTemplate = getRestTemplate(url);
            HttpHeaders headers = new HttpHeaders();
            if (StringUtils.isNotBlank(token)){
                headers.set("loginToken", token);
                headers.set("accept", "application/json");
            }
            HttpEntity<String> requestEntity = new HttpEntity<String>(headers);
            ResponseEntity<JSONObject> res = restTemplate.exchange(url, HttpMethod.PUT, requestEntity, JSONObject.class);
            return res.getBody();
        } catch (Exception e) {
            String msg =String.format("发送rest请求出错；url地址【%s】,错误信息：【%s】", url, e.getMessage());
            log.error(msg);
            throw new Exception(msg);
        }
    }
}
