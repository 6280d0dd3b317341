/*
 * Keeps a per-instance queue of reusable sessions of the subclass's type T and builds the byte,
 * stream and hex-string operations of CiphertextImpl on the subclass's encrypt and decrypt hooks.
 * Each public call borrows a session through getConnect, passes it to the matching abstract
 * method, and hands it back in a finally block through releaseConnect, so the return happens even
 * when the hook throws. Because poll removes a session from the queue, one caller holds a given
 * session at a time while several threads may borrow at once.
 */
package com.fs.util.cipher;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.xml.bind.DatatypeConverter;

/**
 * 实现了Ciphertext的抽象类，主要功能是维护了一个加解密连接池，和实现了Ciphertext接口中的数据转换方法。
 */
public abstract class AbstractCiphertextWithPool<T> implements CiphertextImpl {

    /**
     * Each instance keeps its own queue of pooled sessions, so no subclass is handed another's
     * session.
     */
    private ConcurrentLinkedQueue<T> list = new ConcurrentLinkedQueue<>();

    /**
     * Opens a fresh session; called only when the queue is empty.
     */
    protected abstract T connectSession() throws Exception;

    /**
     * Runs when a session is handed back; a null result keeps the session out of the pool.
     */
    protected abstract T closeSession(T connect) throws Exception;

    /**
     * Checked on every session taken from the queue before it is reused.
     */
    protected abstract boolean isvalidSession(T connect) throws Exception;

    protected abstract byte[] encrypt(byte[] plaintext, T connect) throws Exception;

    protected abstract byte[] decrypt(byte[] ciphertext, T connect) throws Exception;

    protected abstract OutputStream encrypt(OutputStream out, T connect) throws Exception;

    protected abstract InputStream decrypt(InputStream in, T connect) throws Exception;

    /**
     * Polls until a queued session passes isvalidSession; sessions that fail are dropped from the
     * queue, and an empty queue opens a new session, so the pool grows with demand and has no
     * upper size.
     */
    private T getConnect() throws Exception {
        T con;
        while (true) {
            con = list.poll();
            if (con != null) {
                if (isvalidSession(con)) {
                    break;
                }
            } else {
                return connectSession();
            }
        }
        return con;
    }

    private void releaseConnect(T con) throws Exception {
        // It is con itself, not closeSession's result, that goes back into the queue.
        if (closeSession(con) != null) {
            list.add(con);
        }
    }

    @Override
    public byte[] encrypt(byte[] plain) throws Exception {
        // con stays null if getConnect throws, so the finally block skips the release.
        T con = null;
        try {
            con = getConnect();
            return encrypt(plain, con);
        } finally {
            if (con != null) {
                releaseConnect(con);
            }
        }
    }

    @Override
    public byte[] decrypt(byte[] cipher) throws Exception {
        T con = null;
        try {
            con = getConnect();
            return decrypt(cipher, con);
        } finally {
            if (con != null) {
                releaseConnect(con);
            }
        }
    }

    @Override
    public OutputStream encrypt(OutputStream stream) throws Exception {
        T con = null;
        try {
            con = getConnect();
            return encrypt(stream, con);
        } finally {
            if (con != null) {
                releaseConnect(con);
            }
        }
    }


    @Override
    public InputStream decrypt(InputStream stream) throws Exception {
        T con = null;
        try {
            con = getConnect();
            return decrypt(stream, con);
        } finally {
            if (con != null) {
                releaseConnect(con);
            }
        }
    }

    @Override
    public String encrypt(String text) throws Exception {
        // Bytes come from the platform default charset, and the result is upper-case hex, e.g.
        // bytes 0x0A,0xFF give "0AFF".
        return DatatypeConverter.printHexBinary(this.encrypt(text.getBytes()));
    }

    @Override
    public String decrypt(String text) throws Exception {
        // parseHexBinary throws IllegalArgumentException on odd-length or non-hex input; the
        // plaintext is decoded with the default charset, as in encrypt(String).
        return new String(this.decrypt(DatatypeConverter.parseHexBinary(text)));
    }

}
