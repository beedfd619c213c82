/*
 * Loads an image for an ImageView from three tiers in turn: an in-memory LruCache keyed by URL, a
 * file in the app's files directory named by the MD5 of the URL, and finally an HTTP download on a
 * three-thread pool. A download fills the memory cache, posts the view update to the UI thread,
 * then writes the file, so later calls for that URL hit memory or disk. The Context given must be
 * a HomeActivity, because downloads cast it to post UI work.
 */
package com.gallador.ztp2p.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.gallador.ztp2p.activity.HomeActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyBitmapUtils {

    private Context ctx;
    private LruCache<String,Bitmap> lruCache;
    private File cacheFile;
    private ExecutorService executorService;

    public MyBitmapUtils(Context ctx){
        this.ctx = ctx;
        // The cache budget is one eighth of the maximum heap in bytes, matched by sizeOf, which
        // counts each bitmap's pixel bytes; e.g. a 256 MB heap gives a 32 MB cache.
        int maxSize = (int)(Runtime.getRuntime().maxMemory()/8);
        lruCache = new LruCache<String,Bitmap>(maxSize){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes()*value.getHeight();
            }
        };

        cacheFile = ctx.getFilesDir();
        executorService = Executors.newFixedThreadPool(3);
    }

    public void display(ImageView image,String imageurl,int position) {
        Bitmap bitmap = lruCache.get(imageurl);
        // A memory hit is set straight away without checking the view's tag, since this runs on
        // the caller's thread.
        if (bitmap != null) {
            System.out.println("当前是从缓存中取");
            image.setImageDrawable(new BitmapDrawable(bitmap));
        }else{
            String bitmapName = MD5Utils.encode(imageurl);
            File bitmapFile  = new File(cacheFile,bitmapName);
            if (bitmapFile.exists()) {
                // A zero-length file is skipped and the image is downloaded again.
                if(bitmapFile.length()>0){
                    try {
                        FileInputStream fin = new FileInputStream(bitmapFile);
                        bitmap = BitmapFactory.decodeStream(fin);
                        // If decodeStream returns null, put throws on the null value; the catch
                        // absorbs it and control falls through to a download.
                        lruCache.put(imageurl,bitmap);
                        image.setImageDrawable(new BitmapDrawable(bitmap));
                        System.out.println("当前是从硬盘中取");
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            executorService.execute(new DownLoadImageRunnable(image,imageurl,position));
        }

    }


    private class DownLoadImageRunnable implements Runnable{

        private ImageView image;
        private String imageUrl;
        private int position;
        public DownLoadImageRunnable(ImageView image,String imageUrl,int position){
            this.image = image;
            this.imageUrl = imageUrl;
            this.position = position;
        }
        @Override
        public void run() {
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(30*1000);
                conn.setReadTimeout(30*1000);
                // Any status but 200 leaves every tier untouched, so the next display call tries
                // the network again.
                if (conn.getResponseCode()==200) {
                    InputStream inputStream = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    lruCache.put(imageUrl,bitmap);
                    HomeActivity activity = (HomeActivity) ctx;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The caller must have tagged the view with its Integer position; a
                            // recycled view whose tag changed since the request is left alone, so
                            // a late download does not land in the wrong row, though the bitmap
                            // stays cached.
                            int currImageViewPosition = (int) image.getTag();
                            if(currImageViewPosition == position){
                                image.setImageDrawable(new BitmapDrawable(lruCache.get(imageUrl)));
                                System.out.println("当前是从网络中取");
                            }

                        }
                    });

                    String bitmapName = MD5Utils.encode(imageUrl);
                    // The file is always re-encoded as JPEG at quality 100, whatever the format of
                    // the download.
                    FileOutputStream fout = new FileOutputStream(cacheFile.getAbsolutePath()+"/"+bitmapName);
                    bitmap.compress(Bitmap.CompressFormat.JPEG,100,fout);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
