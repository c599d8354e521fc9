/*
 * Keeps fourteen ints, five single fields plus a nine-element array, in record id 1 of its own RMS
 * record set, written and read in one fixed order as 56 bytes. openStore must run before the other
 * methods. appendRecord adds a record, which in an empty store gets id 1, and load and update then
 * read and replace that record. Failures are caught and printed, then reported as false, or as
 * null from openStore.
 */
package fenleria;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SmsSaveStore {
    
    /**
     * A separate record-set name, so this data never mixes with GameSaveStore records.
     */
    private String storeName = "jianyuan5_sms";
    // 存档数据
    int mode;
    int speed;
    int volume;
    int index;
    int flag;
    /**
     * Its length fixes the tail of the layout. All three methods loop over values.length, so a
     * larger array makes older, shorter records fail to load.
     */
    int[] values = new int[9];
    // 存储方式相关变量
    RecordStore store = null; // RMS接口
    
	/*************************  存档方法集合 **************************/
    public final RecordStore openStore() {
        try {
            store = RecordStore.openRecordStore(storeName, true);
            return store;
        } catch (Exception res) {
            System.out.println("res==" + res);
            res.printStackTrace();
        }
        return null;
    }

	/********************** 插入/修改/读取存档数据 ***********************/
    
    /** 插入记录 （id自增长） */
    public final boolean appendRecord() {
        // Unlike update, this adds a new record on every call. Only the first call on an empty
        // store creates the id 1 record that load and update use.
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeInt(mode);
            dos.writeInt(speed);
            dos.writeInt(volume);
            dos.writeInt(index);
            dos.writeInt(flag);
            for (int i = 0; i < values.length; i++) {
                dos.writeInt(values[i]);
            }
            
            dos.close();
            byte[] buf = baos.toByteArray();
            store.addRecord(buf, 0, buf.length);

            return true;
        } catch (Exception aaaa) {
            aaaa.printStackTrace();
            System.out.println("aaaa==" + aaaa);
            return false;
        }
    }

    /** 读取记录1（参数未使用） */
    public final boolean load(int index) {
        try {
            // 读取各项数据
            byte[] buffer = null;

            buffer = store.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buffer));

            mode = dis.readInt();
            speed = dis.readInt();
            volume = dis.readInt();
            // this.index is required because the unused parameter index shadows the field.
            this.index = dis.readInt();
            flag = dis.readInt();
            for (int i = 0; i < values.length; i++) {
                values[i] = dis.readInt();
            }
            
            dis.close();
            return true;
        } catch (Exception bbbb) {
            bbbb.printStackTrace();
            System.out.println("bbbb==" + bbbb);
        }
        return false;
    }

    /** 修改记录1（参数未使用） */
    public final boolean update(int index) {
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            
            dos.writeInt(mode);
            dos.writeInt(speed);
            dos.writeInt(volume);
            // Again the field this.index, not the ignored parameter.
            dos.writeInt(this.index);
            dos.writeInt(flag);
            for (int i = 0; i < values.length; i++) {
                dos.writeInt(values[i]);
            }

            dos.close();
            byte[] buf = baos.toByteArray();

            store.setRecord(1, buf, 0, buf.length);

            return true;
        } catch (Exception cccc) {
            cccc.printStackTrace();
            System.out.println("cccc==" + cccc);
        }
        return false;
    }

}
