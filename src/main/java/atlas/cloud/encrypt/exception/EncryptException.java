/*
 * Unchecked business exception that carries a message and an optional integer error code.
 */
package atlas.cloud.encrypt.exception;

/**
 * SDK业务异常
 */
public class EncryptException extends RuntimeException {
    /**
     * 错误码
     */
    private int code;

    public EncryptException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * This constructor leaves code at 0.
     */
    public EncryptException(String message) {
        super(message);
    }

    public int getCode() {
        return code;
    }
}
