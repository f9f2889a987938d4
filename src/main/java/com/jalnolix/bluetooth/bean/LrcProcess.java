/*
 * Reads the .lrc lyric file next to a media path on its own thread and parses timed lines into a
 * list of text and millisecond pairs sorted by time. The constructor starts the thread, and run
 * reads and parses the file. The handler gets message 100 once the list is complete, or 101 if
 * there is no file or an IO error occurs. getLrcList returns the list that the worker thread
 * fills, so callers should read it only after message 100.
 */
package com.jalnolix.bluetooth.bean;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LrcProcess extends Thread {
    private List<LrcContent> lrcList;
    String path;
    private Handler handler;

    /**
     * The thread starts inside the constructor, after the fields are set, so callers must not call
     * start() again.
     */
    public LrcProcess(String path, Handler handler){
        this.path = path;
        this.handler = handler;
        lrcList = new ArrayList<LrcContent>();
        this.start();
    }
    
    @Override
    public void run() {
        readLRC(path);
    }

    /**
     * 读取文件
     *
     */
    public void readLRC(String path) {
        // 创建文件
        File file = new File(path + ".lrc");
        // The extension is swapped for ".lrc", so "/music/a.mp3" becomes "/music/a.lrc". A path
        // with no dot keeps the default from above, so "/music/a" becomes "/music/a.lrc".
        if (path.lastIndexOf(".") != -1) {
            file = new File(path.substring(0, path.lastIndexOf(".")) + ".lrc");
        }
        if (!file.exists()) {
            handler.sendEmptyMessage(101);
            return;
        }
        try {
            String charset = codeString(file);
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis, charset);
            BufferedReader br = new BufferedReader(isr);
            String s = "";
            while ((s = br.readLine()) != null) {
                // 去掉"["，将"]"替换为"@"
                s = s.replace("[", "");
                s = s.replace("]", "@");
                // 按"@"分离时间和歌词
                String splitLrcData[] = s.split("@");
                // "[01:23.45]Hi" becomes "01:23.45@Hi", and "[00:01.00][00:20.00]Hi" gives "Hi" at
                // both times. Lines with no text, such as "[00:10.00]" or "[ar:x]", split into one
                // part and are skipped.
                if (splitLrcData.length > 1) {
                    for (int i = 0; i < splitLrcData.length - 1; i++) {
                        // The last split part is the lyric text, and every earlier part is a time
                        // tag converted to milliseconds.
                        lrcList.add(new LrcContent(splitLrcData[splitLrcData.length - 1], time2Str(splitLrcData[i])));
                    }
                }
            }
            // A line with several times adds its text out of time order, so the list is sorted.
            Collections.sort(lrcList, new Comparator<LrcContent>() {
                @Override
                public int compare(LrcContent a, LrcContent b) {
                    // Sorts in ascending time order. Subtraction works here because the times are
                    // small non-negative millisecond counts.
                    return a.getTime() - b.getTime();
                }
            });
            br.close();
            isr.close();
            fis.close();
            // Sent only after sorting, so a receiver of message 100 sees the final order.
            handler.sendEmptyMessage(100);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(101);
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(101);
        }
    }

    /**
     * 将时间转化为毫秒
     */
    public int time2Str(String timeStr) {
        // Stays 0 when the tag cannot be parsed, so a malformed time sorts to the start. For
        // example, "01:23.45" becomes "01@23@45", which gives (1*60+23)*1000+45*10 = 83450. The
        // third field is taken as hundredths of a second.
        int currentTime = 0;
        try {
            timeStr = timeStr.replace(":", ".");
            timeStr = timeStr.replace(".", "@");
            String timeData[] = timeStr.split("@");
            int minuties = Integer.parseInt(timeData[0]);
            int seconds = Integer.parseInt(timeData[1]);
            int millminutes = Integer.parseInt(timeData[2]);
            currentTime = (minuties * 60 + seconds) * 1000 + millminutes * 10;
        } catch (Exception e) {
            Log.e("xing", "时间解析出错");
        }
        return currentTime;
    }

    /**
     * 歌词内容
     *
     */
    public class LrcContent {
        String content;//歌词
        /**
         * Start time of the line in milliseconds, as computed by time2Str.
         */
        int time;

        public LrcContent(String content, int time) {
            this.content = content;
            this.time = time;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }
    }

    /**
     * 获取歌词编码格式
     *
     */
    public String codeString(File file){
        // Returned unchanged if the file cannot be opened or read.
        String code = "utf-8";
        BufferedInputStream bin = null;
        try {
            bin = new BufferedInputStream(new FileInputStream(file));
            // The first two bytes are combined high byte first, so EF BB gives 0xefbb. For an
            // empty file, both reads return -1, which gives (-1<<8)+(-1) = -257 and falls to the
            // GBK default.
            int p = (bin.read() << 8) + bin.read();
            switch (p) {
                case 0xefbb:
                    code = "UTF-8";
                    break;
                case 0xfffe:
                    code = "Unicode";
                    break;
                case 0xfeff:
                    code = "UTF-16BE";
                    break;
                default:
                    // Any file without one of the three recognised leading byte pairs is decoded
                    // as GBK.
                    code = "GBK";
                    break;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return code;
    }

    /**
     * 返回歌词List
     *
     */
    public List<LrcContent> getLrcList() {
        // Returns the live list, not a copy.
        return lrcList;
    }
}
