/*
 * Downloads the sub-category icons into the image folder, skipping any icon whose file name
 * CacheManager already knows. It works the same way as DownLoadSearchEngineImg: each icon is
 * copied in 1 KB chunks and registered only after a full copy, and a failure is logged before
 * moving on. The one difference is that the last list entry is never fetched.
 */
package cn.ixritia.mmi.desk.task;

import cn.ixritia.mmi.desk.manager.FileManager;
import cn.ixritia.mmi.desk.manager.cache.CacheManager;
import cn.ixritia.mmi.desk.manager.net.http.manager.HttpManager;
import cn.ixritia.mmi.desk.model.SubCategory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 下载SubCategory图片
 */
public class DownLoadSubCategoryImg extends Thread {

    /**
     * Must not be null; an empty list is fine, because size() - 1 is then -1 and the loop never
     * runs.
     */
    private List<SubCategory> data;

    public DownLoadSubCategoryImg(List<SubCategory> data) {
        this.data = data;
    }

    @Override
    public void run() {
        // The last entry is always the local search one (HttpService adds it), which has no icon.
        for (int i = 0; i < data.size() - 1; i++) {
            SubCategory sub = data.get(i);
            // Takes the text after the last slash as the file name, so "x/y/icon.png" becomes
            // "icon.png".
            String imgName = sub.icon.substring(sub.icon.lastIndexOf("/") + 1);
            // Entries whose icon file name is already known are skipped without any network
            // request.
            if (!CacheManager.getInstance().isContainName(imgName)) {
                final File file = FileManager.getInstance().createImageFile(imgName);
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = HttpManager.getInstance().getInputStream(sub.icon);
                    // A null file from createImageFile skips the copy, leaving the icon uncached
                    // so that a later run retries it.
                    if (null != file) {
                        out = new FileOutputStream(file);
                        byte buf[] = new byte[1024];
                        while (true) {
                            int count = in.read(buf);
                            if (count == -1)
                                break;
                            out.write(buf, 0, count);
                            out.flush();
                        }
                        out.flush();
                        out.close();
                        in.close();//要关闭否则之后无法获得
                        // Only reached after every chunk has been written, so cached names always
                        // point to complete files.
                        CacheManager.getInstance().cacheBitmap(imgName, null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Shuts both streams when a read or write fails partway; on success they are
                    // simply closed a second time.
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
