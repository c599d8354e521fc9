package fenleria;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/************************** 游戏存档数据管理 **************************/
public final class GameSaveStore {

    private String storeName = "jianyuan5"; // 存档名称，注意是数据库记录集名称
    // 此池所有数据要用DataOutputStream相对应的方式读取和保存
    // 存档变量
    int level;
    int lives;
    int score;
    int coins;
    int stage;
    int bonus;
    int[] slots = new int[3];
    int selected;
    int moves;
    int combo;
    int[] items = new int[10];
    int round;
    int[][] grid = new int[3][18];
    int count;
    int[][] table = new int[18][2];
    int[][] tableP = new int[7][5];
    int[][] tableQ = new int[6][5];
    int[][] tableR = new int[5][5];
    int[][] tableS = new int[41][2];
    int[][] tableT = new int[5][2];
    int[][] tableU = new int[4][2];
    int[][] tableV = new int[5][2];
    int[][] tableW = new int[3][2];
    int[][] tableX = new int[3][2];
    int listSize; // list的行数
    int[][] list;
    // 存储方式相关变量
    RecordStore store = null; // RMS接口

	/*************************  存档方法集合 **************************/
	// 1.初始化存档数据，并作为新记录插入
    final void reset() {
        // Zeroes every field and appends the result as a new record. Record IDs in a record store
        // start at 1 and only grow, so this becomes record 1, the one load and update use, only
        // when the store is still empty. The boolean result of appendRecord is ignored here.
        level = 0;
        lives = 0;
        score = 0;
        coins = 0;
        moves = 0;
        stage = 0;
        bonus = 0;
        for (int i = 0; i < slots.length; i++) {
            slots[i] = 0;
        }
        // selected is the only field reset to -1 rather than 0.
        selected = -1;
        combo = 0;
        for (int i = 0; i < items.length; i++) {
            items[i] = 0;
        }
        round = 0;
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                grid[i][j] = 0;
            }
        }
        count = 0;
        for (int i = 0; i < table.length; i++) {
            for (int j = 0; j < table[i].length; j++) {
                table[i][j] = 0;
            }
        }
        for (int i = 0; i < tableP.length; i++) {
            for (int j = 0; j < tableP[i].length; j++) {
                tableP[i][j] = 0;
            }
        }
        for (int i = 0; i < tableQ.length; i++) {
            for (int j = 0; j < tableQ[i].length; j++) {
                tableQ[i][j] = 0;
            }
        }
        for (int i = 0; i < tableR.length; i++) {
            for (int j = 0; j < tableR[i].length; j++) {
                tableR[i][j] = 0;
            }
        }
        for (int i = 0; i < tableS.length; i++) {
            for (int j = 0; j < tableS[i].length; j++) {
                tableS[i][j] = 0;
            }
        }
        for (int i = 0; i < tableT.length; i++) {
            for (int j = 0; j < tableT[i].length; j++) {
                tableT[i][j] = 0;
            }
        }
        for (int i = 0; i < tableU.length; i++) {
            for (int j = 0; j < tableU[i].length; j++) {
                tableU[i][j] = 0;
            }
        }
        for (int i = 0; i < tableV.length; i++) {
            for (int j = 0; j < tableV[i].length; j++) {
                tableV[i][j] = 0;
            }
        }
        for (int i = 0; i < tableW.length; i++) {
            for (int j = 0; j < tableW[i].length; j++) {
                tableW[i][j] = 0;
            }
        }
        for (int i = 0; i < tableX.length; i++) {
            for (int j = 0; j < tableX[i].length; j++) {
                tableX[i][j] = 0;
            }
        }
        listSize = 0;
        // A zero-row array means the list loop in appendRecord visits nothing, and list is never
        // null after a reset.
        list = new int[listSize][5];
        // 保存
        appendRecord();
    }

    /**
     * 打开记录集
     */
    public final RecordStore openStore() {
        // Passing true creates the record set if it does not exist. On any failure this returns
        // null and leaves the store field as it was, so later reads and writes fail and return
        // false.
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
        // Fails and returns false if openStore has not set store, because the null store throws
        // inside the try.
        try {
            // 把存档数据转换成ByteArrayOutput和DataOutput可提交的类型
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // This write order is the record layout, and load reads back in exactly this order.
            // Any field added, removed or moved must change appendRecord, load and update
            // together, or later fields read shifted values. The fixed part is 327 ints, or 1308
            // bytes. Each list row adds 5 ints (20 bytes), so listSize 2 gives 1348 bytes.
            dos.writeInt(level);
            dos.writeInt(lives);
            dos.writeInt(score);
            dos.writeInt(coins);
            dos.writeInt(stage);
            dos.writeInt(bonus);
            for (int i = 0; i < slots.length; i++) {
                dos.writeInt(slots[i]);
            }
            dos.writeInt(selected);
            dos.writeInt(moves);
            dos.writeInt(combo);
            for (int i = 0; i < items.length; i++) {
                dos.writeInt(items[i]);
            }
            dos.writeInt(round);
            for (int i = 0; i < grid.length; i++) {
                for (int j = 0; j < grid[i].length; j++) {
                    dos.writeInt(grid[i][j]);
                }
            }
            dos.writeInt(count);
            for (int i = 0; i < table.length; i++) {
                for (int j = 0; j < table[i].length; j++) {
                    dos.writeInt(table[i][j]);
                }
            }
            for (int i = 0; i < tableP.length; i++) {
                for (int j = 0; j < tableP[i].length; j++) {
                    dos.writeInt(tableP[i][j]);
                }
            }
            for (int i = 0; i < tableQ.length; i++) {
                for (int j = 0; j < tableQ[i].length; j++) {
                    dos.writeInt(tableQ[i][j]);
                }
            }
            for (int i = 0; i < tableR.length; i++) {
                for (int j = 0; j < tableR[i].length; j++) {
                    dos.writeInt(tableR[i][j]);
                }
            }
            for (int i = 0; i < tableS.length; i++) {
                for (int j = 0; j < tableS[i].length; j++) {
                    dos.writeInt(tableS[i][j]);
                }
            }
            for (int i = 0; i < tableT.length; i++) {
                for (int j = 0; j < tableT[i].length; j++) {
                    dos.writeInt(tableT[i][j]);
                }
            }
            for (int i = 0; i < tableU.length; i++) {
                for (int j = 0; j < tableU[i].length; j++) {
                    dos.writeInt(tableU[i][j]);
                }
            }
            for (int i = 0; i < tableV.length; i++) {
                for (int j = 0; j < tableV[i].length; j++) {
                    dos.writeInt(tableV[i][j]);
                }
            }
            for (int i = 0; i < tableW.length; i++) {
                for (int j = 0; j < tableW[i].length; j++) {
                    dos.writeInt(tableW[i][j]);
                }
            }
            for (int i = 0; i < tableX.length; i++) {
                for (int j = 0; j < tableX[i].length; j++) {
                    dos.writeInt(tableX[i][j]);
                }
            }
            // listSize goes before the rows so load knows how many rows to rebuild. It must not
            // exceed the rows actually held in list, or the loop below throws and nothing is
            // saved.
            dos.writeInt(listSize);
            for (int i = 0; i < listSize; i++) {
                for (int j = 0; j < list[i].length; j++) {
                    dos.writeInt(list[i][j]);
                }
            }

            // close flushes the data stream, so the byte array below holds every written int.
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

            // Always record 1, whatever the argument. A missing record or unopened store ends in
            // the catch and returns false.
            buffer = store.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buffer));

            // Fields are assigned as they are read, so a record cut short leaves the earlier
            // fields loaded and the rest unchanged, yet the method still returns false.
            level = dis.readInt();
            lives = dis.readInt();
            score = dis.readInt();
            coins = dis.readInt();
            stage = dis.readInt();
            bonus = dis.readInt();
            for (int i = 0; i < slots.length; i++) {
                slots[i] = dis.readInt();
            }
            selected = dis.readInt();
            moves = dis.readInt();
            combo = dis.readInt();
            for (int i = 0; i < items.length; i++) {
                items[i] = dis.readInt();
            }
            round = dis.readInt();
            for (int i = 0; i < grid.length; i++) {
                for (int j = 0; j < grid[i].length; j++) {
                    grid[i][j] = dis.readInt();
                }
            }
            count = dis.readInt();
            for (int i = 0; i < table.length; i++) {
                for (int j = 0; j < table[i].length; j++) {
                    table[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < tableP.length; i++) {
                for (int j = 0; j < tableP[i].length; j++) {
                    tableP[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < tableQ.length; i++) {
                for (int j = 0; j < tableQ[i].length; j++) {
                    tableQ[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < tableR.length; i++) {
                for (int j = 0; j < tableR[i].length; j++) {
                    tableR[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < tableS.length; i++) {
                for (int j = 0; j < tableS[i].length; j++) {
                    tableS[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < tableT.length; i++) {
                for (int j = 0; j < tableT[i].length; j++) {
                    tableT[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < tableU.length; i++) {
                for (int j = 0; j < tableU[i].length; j++) {
                    tableU[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < tableV.length; i++) {
                for (int j = 0; j < tableV[i].length; j++) {
                    tableV[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < tableW.length; i++) {
                for (int j = 0; j < tableW[i].length; j++) {
                    tableW[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < tableX.length; i++) {
                for (int j = 0; j < tableX[i].length; j++) {
                    tableX[i][j] = dis.readInt();
                }
            }
            listSize = dis.readInt();
            // list is rebuilt to the stored row count with 5 ints per row. A negative count throws
            // here and is caught like any other read failure.
            list = new int[listSize][5];
            for (int i = 0; i < listSize; i++) {
                for (int j = 0; j < list[i].length; j++) {
                    list[i][j] = dis.readInt();
                }
            }

            dis.close();

            return true;
        } catch (Exception bbbb) {
            bbbb.printStackTrace();
            System.out.println("bbbb==" + bbbb);
            return false;
        }
    }


    /** 修改记录1（参数未使用） */
    public final boolean update(int index) {
        // Overwrites record 1 in place. It never adds a record, so a record 1 must already exist,
        // normally from reset, or setRecord throws and this returns false.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeInt(level);
            dos.writeInt(lives);
            dos.writeInt(score);
            dos.writeInt(coins);
            dos.writeInt(stage);
            dos.writeInt(bonus);
            // These loop bounds are literal copies of the array sizes declared above. They must
            // change whenever a declared size changes, or the layout no longer matches what load
            // reads.
            for (int i = 0; i < 3; i++) {
                dos.writeInt(slots[i]);
            }
            dos.writeInt(selected);
            dos.writeInt(moves);
            dos.writeInt(combo);
            for (int i = 0; i < 10; i++) {
                dos.writeInt(items[i]);
            }
            dos.writeInt(round);
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 18; j++) {
                    dos.writeInt(grid[i][j]);
                }
            }
            dos.writeInt(count);
            for (int i = 0; i < 18; i++) {
                for (int j = 0; j < 2; j++) {
                    dos.writeInt(table[i][j]);
                }
            }
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 5; j++) {
                    dos.writeInt(tableP[i][j]);
                }
            }
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 5; j++) {
                    dos.writeInt(tableQ[i][j]);
                }
            }
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 5; j++) {
                    dos.writeInt(tableR[i][j]);
                }
            }
            for (int i = 0; i < 41; i++) {
                for (int j = 0; j < 2; j++) {
                    dos.writeInt(tableS[i][j]);
                }
            }
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 2; j++) {
                    dos.writeInt(tableT[i][j]);
                }
            }
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 2; j++) {
                    dos.writeInt(tableU[i][j]);
                }
            }
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 2; j++) {
                    dos.writeInt(tableV[i][j]);
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 2; j++) {
                    dos.writeInt(tableW[i][j]);
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 2; j++) {
                    dos.writeInt(tableX[i][j]);
                }
            }
            dos.writeInt(listSize);
            for (int i = 0; i < listSize; i++) {
                for (int j = 0; j < list[i].length; j++) {
                    dos.writeInt(list[i][j]);
                }
            }

            dos.close();
            byte[] buf = baos.toByteArray();

            store.setRecord(1, buf, 0, buf.length);
            return true;
        } catch (Exception cccc) {
            cccc.printStackTrace();
            System.out.println("cccc==" + cccc);
            return false;
        }
    }

}
