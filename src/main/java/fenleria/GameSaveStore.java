/*
 * Keeps saved game progress in fields and moves it to and from one RMS record as a flat run of
 * big-endian ints. openStore must run first so that store is set. reset then zeroes every field
 * and adds the first record, while load and update read and overwrite record id 1 only.
 * appendRecord, load and update walk the fields in the same order, so together they define the
 * byte layout. Each of those three catches every exception, prints it and returns false instead of
 * throwing.
 */
package fenleria;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/************************** 游戏存档数据管理 **************************/
public final class GameSaveStore {

    /**
     * Record-set name. SmsSaveStore uses a different name, so the two classes never share records.
     */
    private String storeName = "jianyuan5"; // 存档名称，注意是数据库记录集名称
    // 此池所有数据要用DataOutputStream相对应的方式读取和保存
    // 存档变量
    int heroX;
    int heroY;
    int heroFacing;
    int heroDirection;
    int chapterIndex;
    int currentMap;
    /**
     * The array sizes here fix how many ints each block takes in the record. appendRecord and load
     * follow .length, but update repeats the sizes as literals, so any size change must be
     * mirrored there.
     */
    int[] rewardBoosts = new int[3];
    int storyAct;
    int scriptedFightCount;
    int storyStep;
    int[] sideQuestIds = new int[10];
    int partySize;
    /**
     * Nested arrays are written row by row, so element [i][j] sits at block offset i*width+j; for
     * heroStats, [1][0] is the 19th int of its 54-int block.
     */
    int[][] heroStats = new int[3][18];
    int gold;
    int[][] npcProgress = new int[18][2];
    int[][] skillsHero0 = new int[7][5];
    int[][] skillsHero1 = new int[6][5];
    int[][] skillsHero2 = new int[5][5];
    int[][] inventory = new int[41][2];
    int[][] weaponsHero0 = new int[5][2];
    int[][] weaponsHero1 = new int[4][2];
    int[][] weaponsHero2 = new int[5][2];
    int[][] armorShared = new int[3][2];
    int[][] armorHero1 = new int[3][2];
    int listSize; // list的行数
    /**
     * Holds the rows that are saved, of which only the first listSize are written. load always
     * rebuilds rows of 5 ints, while appendRecord and update write each row at its actual length,
     * so a row of any other width would be read back misaligned.
     */
    int[][] actorRows;
    // 存储方式相关变量
    RecordStore store = null; // RMS接口

	/*************************  存档方法集合 **************************/
	// 1.初始化存档数据，并作为新记录插入
    final void reset() {
        // Zeroes every field, then appendRecord adds them as a new record, and the boolean it
        // returns is dropped. In a fresh store that record gets id 1, the only id load and update
        // use. Calling reset again appends a further record that they never read. If openStore has
        // not set store yet, appendRecord fails on the null store, and reset still returns
        // normally with the fields cleared.
        heroX = 0;
        heroY = 0;
        heroFacing = 0;
        heroDirection = 0;
        // The order of the resets here does not matter; only the write order in appendRecord
        // defines the layout.
        scriptedFightCount = 0;
        chapterIndex = 0;
        currentMap = 0;
        for (int i = 0; i < rewardBoosts.length; i++) {
            rewardBoosts[i] = 0;
        }
        // storyAct is the only field reset to -1 rather than 0.
        storyAct = -1;
        storyStep = 0;
        for (int i = 0; i < sideQuestIds.length; i++) {
            sideQuestIds[i] = 0;
        }
        partySize = 0;
        for (int i = 0; i < heroStats.length; i++) {
            for (int j = 0; j < heroStats[i].length; j++) {
                heroStats[i][j] = 0;
            }
        }
        gold = 0;
        for (int i = 0; i < npcProgress.length; i++) {
            for (int j = 0; j < npcProgress[i].length; j++) {
                npcProgress[i][j] = 0;
            }
        }
        for (int i = 0; i < skillsHero0.length; i++) {
            for (int j = 0; j < skillsHero0[i].length; j++) {
                skillsHero0[i][j] = 0;
            }
        }
        for (int i = 0; i < skillsHero1.length; i++) {
            for (int j = 0; j < skillsHero1[i].length; j++) {
                skillsHero1[i][j] = 0;
            }
        }
        for (int i = 0; i < skillsHero2.length; i++) {
            for (int j = 0; j < skillsHero2[i].length; j++) {
                skillsHero2[i][j] = 0;
            }
        }
        for (int i = 0; i < inventory.length; i++) {
            for (int j = 0; j < inventory[i].length; j++) {
                inventory[i][j] = 0;
            }
        }
        for (int i = 0; i < weaponsHero0.length; i++) {
            for (int j = 0; j < weaponsHero0[i].length; j++) {
                weaponsHero0[i][j] = 0;
            }
        }
        for (int i = 0; i < weaponsHero1.length; i++) {
            for (int j = 0; j < weaponsHero1[i].length; j++) {
                weaponsHero1[i][j] = 0;
            }
        }
        for (int i = 0; i < weaponsHero2.length; i++) {
            for (int j = 0; j < weaponsHero2[i].length; j++) {
                weaponsHero2[i][j] = 0;
            }
        }
        for (int i = 0; i < armorShared.length; i++) {
            for (int j = 0; j < armorShared[i].length; j++) {
                armorShared[i][j] = 0;
            }
        }
        for (int i = 0; i < armorHero1.length; i++) {
            for (int j = 0; j < armorHero1[i].length; j++) {
                armorHero1[i][j] = 0;
            }
        }
        listSize = 0;
        // A zero-row array means the actorRows loop in appendRecord visits nothing, and actorRows is never
        // null after a reset.
        actorRows = new int[listSize][5];
        // 保存
        appendRecord();
    }

    /**
     * 打开记录集
     */
    public final RecordStore openStore() {
        // Returns the same object it assigns to store, or null on failure. On failure store keeps
        // what it held before, which is null on first use, so later reads and writes fail and
        // return false.
        try {
            // 如果记录集不存在则创建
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
    private boolean appendRecord() {
        // Only reset calls this. Every field is serialized into a byte array first and the record
        // store is touched only at the end, so a failure while writing leaves the store unchanged.
        try {
            // 把存档数据转换成ByteArrayOutput和DataOutput可提交的类型
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // This write order is the record layout, and load reads back in exactly this order.
            // Any field added, removed or moved must change appendRecord, load and update
            // together, or later fields read shifted values. The fixed part is 327 ints, or 1308
            // bytes. Each actorRows row adds 5 ints (20 bytes), so listSize 2 gives 1348 bytes.
            dos.writeInt(heroX);
            dos.writeInt(heroY);
            dos.writeInt(heroFacing);
            dos.writeInt(heroDirection);
            dos.writeInt(chapterIndex);
            dos.writeInt(currentMap);
            for (int i = 0; i < rewardBoosts.length; i++) {
                dos.writeInt(rewardBoosts[i]);
            }
            dos.writeInt(storyAct);
            dos.writeInt(scriptedFightCount);
            dos.writeInt(storyStep);
            for (int i = 0; i < sideQuestIds.length; i++) {
                dos.writeInt(sideQuestIds[i]);
            }
            dos.writeInt(partySize);
            for (int i = 0; i < heroStats.length; i++) {
                for (int j = 0; j < heroStats[i].length; j++) {
                    dos.writeInt(heroStats[i][j]);
                }
            }
            dos.writeInt(gold);
            for (int i = 0; i < npcProgress.length; i++) {
                for (int j = 0; j < npcProgress[i].length; j++) {
                    dos.writeInt(npcProgress[i][j]);
                }
            }
            for (int i = 0; i < skillsHero0.length; i++) {
                for (int j = 0; j < skillsHero0[i].length; j++) {
                    dos.writeInt(skillsHero0[i][j]);
                }
            }
            for (int i = 0; i < skillsHero1.length; i++) {
                for (int j = 0; j < skillsHero1[i].length; j++) {
                    dos.writeInt(skillsHero1[i][j]);
                }
            }
            for (int i = 0; i < skillsHero2.length; i++) {
                for (int j = 0; j < skillsHero2[i].length; j++) {
                    dos.writeInt(skillsHero2[i][j]);
                }
            }
            for (int i = 0; i < inventory.length; i++) {
                for (int j = 0; j < inventory[i].length; j++) {
                    dos.writeInt(inventory[i][j]);
                }
            }
            for (int i = 0; i < weaponsHero0.length; i++) {
                for (int j = 0; j < weaponsHero0[i].length; j++) {
                    dos.writeInt(weaponsHero0[i][j]);
                }
            }
            for (int i = 0; i < weaponsHero1.length; i++) {
                for (int j = 0; j < weaponsHero1[i].length; j++) {
                    dos.writeInt(weaponsHero1[i][j]);
                }
            }
            for (int i = 0; i < weaponsHero2.length; i++) {
                for (int j = 0; j < weaponsHero2[i].length; j++) {
                    dos.writeInt(weaponsHero2[i][j]);
                }
            }
            for (int i = 0; i < armorShared.length; i++) {
                for (int j = 0; j < armorShared[i].length; j++) {
                    dos.writeInt(armorShared[i][j]);
                }
            }
            for (int i = 0; i < armorHero1.length; i++) {
                for (int j = 0; j < armorHero1[i].length; j++) {
                    dos.writeInt(armorHero1[i][j]);
                }
            }
            // listSize goes before the rows so load knows how many rows to rebuild. It must not
            // exceed the rows actually held in actorRows, or the loop below throws and nothing is
            // saved.
            dos.writeInt(listSize);
            for (int i = 0; i < listSize; i++) {
                for (int j = 0; j < actorRows[i].length; j++) {
                    dos.writeInt(actorRows[i][j]);
                }
            }

            // Closing flushes the stream, so the toByteArray call that follows sees every int
            // written above.
            dos.close();
            byte[] buf = baos.toByteArray();

            // The whole byte array becomes one new record. Its length varies with listSize: 1308
            // bytes when listSize is 0.
            store.addRecord(buf, 0, buf.length);
            return true;
        } catch (Exception aaaa) {
            // Any failure ends here, including a null store or a full record store, and the caller
            // sees only false.
            aaaa.printStackTrace();
            System.out.println("aaaa==" + aaaa);
            return false;
        }
    }


    /** 读取记录1（参数未使用） */
    public final boolean load(int index) {
        // Ignores index and always reads record id 1, overwriting the fields in the same order
        // appendRecord wrote them. If the record is missing, getRecord throws before any field
        // changes. A short or damaged record fails part way, which leaves the earlier fields with
        // new values and the later ones unchanged.
        try {
            // 读取各项数据
            byte[] buffer = null;

            buffer = store.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buffer));

            heroX = dis.readInt();
            heroY = dis.readInt();
            heroFacing = dis.readInt();
            heroDirection = dis.readInt();
            chapterIndex = dis.readInt();
            currentMap = dis.readInt();
            for (int i = 0; i < rewardBoosts.length; i++) {
                rewardBoosts[i] = dis.readInt();
            }
            storyAct = dis.readInt();
            scriptedFightCount = dis.readInt();
            storyStep = dis.readInt();
            for (int i = 0; i < sideQuestIds.length; i++) {
                sideQuestIds[i] = dis.readInt();
            }
            partySize = dis.readInt();
            for (int i = 0; i < heroStats.length; i++) {
                for (int j = 0; j < heroStats[i].length; j++) {
                    heroStats[i][j] = dis.readInt();
                }
            }
            gold = dis.readInt();
            for (int i = 0; i < npcProgress.length; i++) {
                for (int j = 0; j < npcProgress[i].length; j++) {
                    npcProgress[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < skillsHero0.length; i++) {
                for (int j = 0; j < skillsHero0[i].length; j++) {
                    skillsHero0[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < skillsHero1.length; i++) {
                for (int j = 0; j < skillsHero1[i].length; j++) {
                    skillsHero1[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < skillsHero2.length; i++) {
                for (int j = 0; j < skillsHero2[i].length; j++) {
                    skillsHero2[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < inventory.length; i++) {
                for (int j = 0; j < inventory[i].length; j++) {
                    inventory[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < weaponsHero0.length; i++) {
                for (int j = 0; j < weaponsHero0[i].length; j++) {
                    weaponsHero0[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < weaponsHero1.length; i++) {
                for (int j = 0; j < weaponsHero1[i].length; j++) {
                    weaponsHero1[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < weaponsHero2.length; i++) {
                for (int j = 0; j < weaponsHero2[i].length; j++) {
                    weaponsHero2[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < armorShared.length; i++) {
                for (int j = 0; j < armorShared[i].length; j++) {
                    armorShared[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < armorHero1.length; i++) {
                for (int j = 0; j < armorHero1[i].length; j++) {
                    armorHero1[i][j] = dis.readInt();
                }
            }
            // This count is read before the rows because it decides how many ints remain; listSize
            // 2 leaves 10 more ints to read.
            listSize = dis.readInt();
            // actorRows is rebuilt to the stored row count with 5 ints per row. A negative count throws
            // here and is caught like any other read failure.
            actorRows = new int[listSize][5];
            for (int i = 0; i < listSize; i++) {
                for (int j = 0; j < actorRows[i].length; j++) {
                    actorRows[i][j] = dis.readInt();
                }
            }

            // Bytes left after the last row are ignored, so a record longer than this layout
            // expects still loads.
            dis.close();

            return true;
        } catch (Exception bbbb) {
            // Every failure returns false, so the caller cannot tell a missing record from a
            // damaged one.
            bbbb.printStackTrace();
            System.out.println("bbbb==" + bbbb);
            return false;
        }
    }


    /** 修改记录1（参数未使用） */
    public final boolean update(int index) {
        // Ignores index and replaces record id 1 with the current fields. Record 1 must already
        // exist, normally from reset; otherwise setRecord throws and false is returned. The layout
        // must match appendRecord exactly for load to keep working.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeInt(heroX);
            dos.writeInt(heroY);
            dos.writeInt(heroFacing);
            dos.writeInt(heroDirection);
            dos.writeInt(chapterIndex);
            dos.writeInt(currentMap);
            // These literal bounds repeat the array sizes declared above. With those sizes
            // unchanged, the output is the same 327 fixed ints that appendRecord writes.
            for (int i = 0; i < 3; i++) {
                dos.writeInt(rewardBoosts[i]);
            }
            dos.writeInt(storyAct);
            dos.writeInt(scriptedFightCount);
            dos.writeInt(storyStep);
            for (int i = 0; i < 10; i++) {
                dos.writeInt(sideQuestIds[i]);
            }
            dos.writeInt(partySize);
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 18; j++) {
                    dos.writeInt(heroStats[i][j]);
                }
            }
            dos.writeInt(gold);
            for (int i = 0; i < 18; i++) {
                for (int j = 0; j < 2; j++) {
                    dos.writeInt(npcProgress[i][j]);
                }
            }
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 5; j++) {
                    dos.writeInt(skillsHero0[i][j]);
                }
            }
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 5; j++) {
                    dos.writeInt(skillsHero1[i][j]);
                }
            }
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 5; j++) {
                    dos.writeInt(skillsHero2[i][j]);
                }
            }
            for (int i = 0; i < 41; i++) {
                for (int j = 0; j < 2; j++) {
                    dos.writeInt(inventory[i][j]);
                }
            }
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 2; j++) {
                    dos.writeInt(weaponsHero0[i][j]);
                }
            }
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 2; j++) {
                    dos.writeInt(weaponsHero1[i][j]);
                }
            }
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 2; j++) {
                    dos.writeInt(weaponsHero2[i][j]);
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 2; j++) {
                    dos.writeInt(armorShared[i][j]);
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 2; j++) {
                    dos.writeInt(armorHero1[i][j]);
                }
            }
            // Same row rule as appendRecord: listSize rows, each written at its actual length.
            dos.writeInt(listSize);
            for (int i = 0; i < listSize; i++) {
                for (int j = 0; j < actorRows[i].length; j++) {
                    dos.writeInt(actorRows[i][j]);
                }
            }

            dos.close();
            byte[] buf = baos.toByteArray();

            // setRecord replaces the whole record, so its size can grow or shrink as listSize
            // changes, from 1308 to 1328 bytes when one row is added.
            store.setRecord(1, buf, 0, buf.length);
            return true;
        } catch (Exception cccc) {
            cccc.printStackTrace();
            System.out.println("cccc==" + cccc);
            return false;
        }
    }

}
