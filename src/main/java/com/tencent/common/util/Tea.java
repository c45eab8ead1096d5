package com.tencent.common.util;

import java.nio.ByteBuffer;

/**
 * TEA 分组密码（64 位分组，128 位密钥，32 轮），CBC 模式、初始向量为 0，PKCS#7 填充。
 * encodeType 为 1 的消息用 getDefaultKey() 加密，控制端须用同一密钥。
 * 两个方法都处理缓冲区从 0 到 limit 的全部字节，与 position 无关。
 */
public class Tea {
    private static final int DELTA = 0x9E3779B9;
    private static final byte[] DEFAULT_KEY = "TvGameHallTeaKey".getBytes();
    private static final Tea sInstance = new Tea();

    public static Tea getInstance() {
        return sInstance;
    }

    public ByteBuffer getDefaultKey() {
        return ByteBuffer.wrap(DEFAULT_KEY.clone());
    }

    public byte[] TeaEncrypt(ByteBuffer key, ByteBuffer plain) {
        int len = plain.limit();
        int pad = 8 - len % 8;
        ByteBuffer data = ByteBuffer.allocate(len + pad);
        for (int i = 0; i < data.capacity(); i++) {
            data.put(i, i < len ? plain.get(i) : (byte) pad);
        }
        int[] k = keyWords(key);
        long prev = 0;
        for (int i = 0; i < data.capacity(); i += 8) {
            prev = encryptBlock(data.getLong(i) ^ prev, k);
            data.putLong(i, prev);
        }
        return data.array();
    }

    /** 长度不是 8 的倍数或填充不对（多为密钥不对）时返回 null。 */
    public byte[] TeaDecrypt(ByteBuffer cipher, ByteBuffer key) {
        int len = cipher.limit();
        if (len == 0 || len % 8 != 0) {
            return null;
        }
        int[] k = keyWords(key);
        ByteBuffer data = ByteBuffer.allocate(len);
        long prev = 0;
        for (int i = 0; i < len; i += 8) {
            long block = cipher.getLong(i);
            data.putLong(i, decryptBlock(block, k) ^ prev);
            prev = block;
        }
        int pad = data.get(len - 1);
        if (pad < 1 || pad > 8) {
            return null;
        }
        for (int i = len - pad; i < len; i++) {
            if (data.get(i) != pad) {
                return null;
            }
        }
        byte[] plain = new byte[len - pad];
        data.get(plain);
        return plain;
    }

    private static int[] keyWords(ByteBuffer key) {
        return new int[] { key.getInt(0), key.getInt(4), key.getInt(8), key.getInt(12) };
    }

    private static long encryptBlock(long block, int[] k) {
        int v0 = (int) (block >>> 32);
        int v1 = (int) block;
        int sum = 0;
        for (int i = 0; i < 32; i++) {
            sum += DELTA;
            v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
            v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
        }
        return ((long) v0 << 32) | (v1 & 0xFFFFFFFFL);
    }

    private static long decryptBlock(long block, int[] k) {
        int v0 = (int) (block >>> 32);
        int v1 = (int) block;
        int sum = DELTA * 32;
        for (int i = 0; i < 32; i++) {
            v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
            v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
            sum -= DELTA;
        }
        return ((long) v0 << 32) | (v1 & 0xFFFFFFFFL);
    }
}
