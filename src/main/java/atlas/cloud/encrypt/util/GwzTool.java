/*
 * Converts text to and from the .gwz byte format: the text is encoded as UTF-16BE, every byte is
 * bitwise inverted, and the result is gzipped. The decoders reverse this path: they gunzip through
 * extract, invert again and read the bytes as UTF-16BE. Input can come from a stream, a file path
 * or an HTTP GET, and the decoded text can optionally be written to outFilePath/outFileName.
 * Inversion is its own inverse (~~b == b), so the same loop serves both directions. No state is
 * shared between calls.
 */
package atlas.cloud.encrypt.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GwzTool {

    /**
     * Example: "A" encodes to 00 41, which inverts to FF BE before compression.
     */
    public static byte[] str2GwzByte(String content) throws UnsupportedEncodingException {
        byte[] bytes = str2Byte(content);
        return gzipCompress(bytes);
    }

    /**
     * Java's UTF-16BE encoder writes no byte-order mark, so the decoders must name the same
     * charset. An empty string gives an empty array.
     */
    private static byte[] str2Byte(String text) throws UnsupportedEncodingException {
        // 按位取反
        byte[] bytes = text.getBytes("UTF-16BE");
        byte[] datas = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            datas[i] = (byte) ~bytes[i];
        return datas;
    }


    /**
     * If any stream step throws, the trace is printed and null is returned, which str2GwzByte and
     * byte2GwzByte pass back unchanged.
     */
    private static byte[] gzipCompress(byte[] data) {
        byte[] compressed = null;
        try {
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(output);
            //从压缩源向缓冲区复制，并压缩，写入到输出流中
            byte[] buffer = new byte[1024];
            int count;
            while ((count = input.read(buffer, 0, buffer.length)) > 0) {
                gzip.write(buffer, 0, count);
            }
            //刷新此输出流并强制写出所有缓冲的输出字节
            gzip.close();
            input.close();
            // The bytes are read only after gzip.close, because closing writes the gzip trailer;
            // bytes taken earlier would be an incomplete stream.
            compressed = output.toByteArray();
            output.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return compressed;
    }

    private static byte[] extract(InputStream inputStream) throws IOException {
        // Throws ZipException, an IOException, if the input lacks a gzip header; the caller's
        // stream is not closed here.
        GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // 使用缓冲区来逐步读取数据
        int read;
        while ((read = gzipInputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, read);
        }
        return byteArrayOutputStream.toByteArray();
    }

    public static String decode(InputStream inputStream) throws IOException{
        byte[] compressed = extract(inputStream);
        // An odd decompressed length leaves half a character, which the String constructor
        // replaces rather than rejecting.
        byte[] datas = new byte[compressed.length];
        for (int i = 0; i < datas.length; i++)
            datas[i] = (byte) ~compressed[i];
        return new String(datas, "UTF-16BE");
    }

    // 将InputStream解码为字符串,并写入输出目录
    public static void decode(InputStream inputStream, String outFilePath, String outFileName) throws IOException {
        // The stream is fully read and decoded before the path is checked.
        String text = decode(inputStream);
        // 检查输出路径是否为空
        if (outFilePath == null || outFilePath.length() == 0) {
            throw new FileNotFoundException();
        }
        File  outFile = new File(outFilePath);
        // mkdirs also creates missing parent directories; its result is not checked, so a failure
        // shows up as FileNotFoundException when the file is opened.
        if (!outFile.exists()) {
            outFile.mkdirs();
        }
        // 输出到文件
        FileOutputStream fileOutputStream = new FileOutputStream(outFilePath + File.separator + outFileName);
        // getBytes() uses the platform default charset, not UTF-16BE.
        fileOutputStream.write(text.getBytes());
        fileOutputStream.close();
    }

    // 解压gwz文件并解码为字符串
    public static String decodeFile(String gwzPath) throws IOException {
        byte[] compressed;
        try (FileInputStream fileInputStream = new FileInputStream(gwzPath)) {
            compressed = extract(fileInputStream);
        }
        byte[] datas = new byte[compressed.length];
        for (int i = 0; i < datas.length; i++)
            datas[i] = (byte) ~compressed[i];
        return new String(datas, "UTF-16BE");
    }

    // 将gwz文件解压并写入输出目录
    public static void decodeFile(String gwzPath, String outFilePath, String outFileName) throws IOException{
        // Unlike the stream overload, this neither checks outFilePath nor creates the directory,
        // so a missing directory makes FileOutputStream throw.
        String text = decodeFile(gwzPath);
        // 输出到文件
        FileOutputStream fileOutputStream = new FileOutputStream(outFilePath + File.separator + outFileName);
        fileOutputStream.write(text.getBytes());
        fileOutputStream.close();
    }

    public static String decodeUrl(String fileURL) throws Exception{
        HttpURLConnection httpConn = null;
        try {
            URL url = new URL(fileURL);
            httpConn = (HttpURLConnection) url.openConnection();

            httpConn.setRequestMethod("GET");
            // Any status other than 200 raises an Exception carrying the code. The finally block
            // disconnects on both success and failure, and the catch only rethrows.
            int responseCode = httpConn.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("文件获取失败：" + responseCode);
            }
            InputStream inputStream = httpConn.getInputStream();
            return decode(inputStream);
        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }

    public static void decodeUrl(String fileURL, String outFilePath, String outFileName) throws Exception{
        HttpURLConnection httpConn = null;
        try {
            URL url = new URL(fileURL);
            httpConn = (HttpURLConnection) url.openConnection();

            httpConn.setRequestMethod("GET");
            int responseCode = httpConn.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("文件获取失败：" + responseCode);
            }
            InputStream inputStream = httpConn.getInputStream();
            // Reuses the stream overload, which checks the path and creates the output directory.
            decode(inputStream, outFilePath, outFileName);

        } catch (Exception e) {
            throw e;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }

    /**
     * Applies the same inversion and gzip as str2GwzByte, but to raw bytes, so the String decoders
     * only read the result back correctly if the input was UTF-16BE text.
     */
    public static byte[] byte2GwzByte(byte[] bytes){
        // 按位取反
        byte[] datas = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            datas[i] = (byte) ~bytes[i];
        return gzipCompress(datas);
    }

    public static void main(String[] args) throws Exception{
        String result = GwzTool.decodeUrl("https://storage.example/mdc/config/a3707a23-a58f-43e3-b433-3f5b1f5ce4f5.gwz");
        System.out.println(result);
    }

}
