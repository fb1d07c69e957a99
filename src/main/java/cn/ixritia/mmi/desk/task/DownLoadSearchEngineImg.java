/*
 * Downloads the icon of each search engine into the image folder, skipping any icon whose file
 * name CacheManager already knows. Each icon is copied in 1 KB chunks and registered with
 * CacheManager only after the copy succeeds. A failure is logged and the loop moves on to the next
 * engine, so one bad icon does not stop the rest.
 */
package cn.ixritia.mmi.desk.task;

import cn.ixritia.mmi.desk.manager.FileManager;
import cn.ixritia.mmi.desk.manager.cache.CacheManager;
import cn.ixritia.mmi.desk.manager.net.http.manager.HttpManager;
import cn.ixritia.mmi.desk.model.SearchEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 下载搜索引擎的图片
 */
public class DownLoadSearchEngineImg extends Thread {

    /**
     * Read only by run; the list is iterated as given, with no copy made.
     */
    private List<SearchEngine> ses = null;

    public DownLoadSearchEngineImg(List<SearchEngine> ses) {
        super();
        this.ses = ses;
    }

    @Override
    public void run() {
        for (SearchEngine se : ses) {
            // The file name is the text after the last slash, so "a/b/c.png" gives "c.png", and an
            // icon path with no slash is used whole.
            String imgName = se.icon.substring(se.icon.lastIndexOf("/") + 1);
            //判断是否包含了 imageName
            if (!CacheManager.getInstance().isContainName(imgName)) {
                // Icons are keyed by file name alone, so two engines whose icons share a name
                // share one cached file.
                final File file = FileManager.getInstance().createImageFile(imgName);
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = HttpManager.getInstance().getInputStream(se.icon);
                    // When no file could be created, the stream is still opened but nothing is
                    // copied or cached, and finally closes it.
                    if (null != file) {
                        out = new FileOutputStream(file);
                        byte buffer[] = new byte[1024];
                        while (true) {
                            int count = in.read(buffer);
                            if (count == -1)
                                break;
                            out.write(buffer, 0, count);
                            out.flush();
                        }
                        out.flush();
                        out.close();
                        in.close();//要关闭否则之后无法获得
                        // Registered only after the full copy, so a failed or partial download is
                        // never marked as cached and is tried again on the next run.
                        CacheManager.getInstance().cacheBitmap(imgName, null);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing here repeats the close on the success path; it matters on the
                    // failure path, where the copy was cut off.
                    if (null != in)
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    if (null != out)
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
            }
        }
    }
}
