/*
 * Packs a map of string keys to byte arrays into one flat byte array and parses such an array
 * back. Each entry is written as a modified-UTF-8 key, a four-byte big-endian length and the raw
 * bytes, with entries back to back. Entries follow HashMap iteration order, so their order in the
 * output is not fixed. parseBytesData, which the byte-array constructor also calls, adds what it
 * reads to the same map that put and tileBytesData use.
 */
package com.tencent.common.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * 该类提供Bytes数据打包，解包功能
 */
public class BytesMap {
    /**
     * A repeated key, whether from put or from parsing, replaces the earlier value.
     */
    private Map<String, byte[]> mBytesMap = new HashMap<String, byte[]>();
    
    public BytesMap() {
        
    }
    
    public BytesMap(byte[] tiledData) {
        parseBytesData(tiledData);
    }
    
    public void put(String key, byte[] data) {
        mBytesMap.put(key, data);
    }
    
    public byte[] get(String key) {
        return mBytesMap.get(key);
    }
    
    /*
     * 打包
     * 格式：key(UTF string), dataLength(int), data，所有键值对连续保存
     */
    public byte[] tileBytesData() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        
        Iterator<Map.Entry<String, byte[]>> it = mBytesMap.entrySet().iterator();
        try {
            while (it.hasNext()) {
                Map.Entry<String, byte[]> entry = it.next();
                String key = entry.getKey();
                byte[] data = entry.getValue();

                dos.writeUTF(key);
                // Values must not be null, because the length of every value is read here.
                dos.writeInt(data.length);
                dos.write(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return bos.toByteArray();
    }
    
    /*
     * 解包
     */
    public void parseBytesData(byte[] tiledData) {
        ByteArrayInputStream bis = new ByteArrayInputStream(tiledData);
        DataInputStream dis = new DataInputStream(bis);

        try {
            while (dis.available() > 0) {
                String key = dis.readUTF();
                int dataLength = 0;
                // If the key is the last thing in the input, the length stays 0 and the key is
                // stored with an empty array.
                if (dis.available() > 0) {
                    dataLength = dis.readInt();
                }

                // A negative length stores nothing for that key, and parsing carries on with the
                // next key.
                if (dataLength >= 0)  {
                    if (dataLength > dis.available()) {
                        // A length larger than the remaining input ends parsing. Entries read
                        // before it are kept because the exception is caught below.
                        throw new EOFException();
                    }
                    byte[] data = new byte[dataLength];
                    dis.read(data);
                    put(key, data);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
