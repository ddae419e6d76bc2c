/*
 * Image helpers built on BitmapFactory, Matrix and Bitmap.compress: decoding with optional
 * rotation from EXIF data, memory-saving sampled decoding, fit-to-box scaling with JPEG output,
 * bitmap recycling and plain file copying. compressImageFile chains decodeSampledFile, which
 * shrinks the image by an integer factor while decoding, with scaleAndSaveBitmap, which scales it
 * the rest of the way and writes a JPEG at quality 40. Each save path writes JPEG data whatever
 * the target file's extension.
 */
package com.peltaren.module.open.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 定义图片处理的常用工具，例如：内存大小加载bitmap,压缩本地图片文件，保存bitmap到本地文件，修复回收bitmap
 */
public class BitmapUtils {

    /**
     * 解码处理
     * @param path
     * @param rotation
     * @return
     */
    public static Bitmap decodeBitmapRotated(String path,boolean rotation){
        if (!rotation) {
            return decodeFile(path);
        }
        Bitmap bitmap = decodeFile(path);
        if(bitmap==null){
            return null;
        }
        ExifInterface exif=null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only the three plain rotation tags are handled. Any other orientation value, or an EXIF
        // read failure that leaves exif null, keeps rot at 0.
        int rot = 0;
        if(exif!=null) {
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch(ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rot = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rot = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rot = 270;
                    break;
            }
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rot);
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // A result that is still taller than wide gets a further 90 degrees and overwrites the
        // source file as a JPEG at quality 100. For example, a 3000x4000 photo with no orientation
        // tag becomes 4000x3000 and is written back. One tagged ROTATE_90 is already 4000x3000
        // after the first turn and is left alone.
        if(bmp.getWidth()<bmp.getHeight()){
            bmp = rotateBitmap(90,bmp);
            saveBitmap(bmp,path,100);
        }
        return bmp;
    }

    /**
     * 以文件形式加载图片到内存中
     * @param path
     * @return
     */
    public static Bitmap decodeFile(String path){
        return BitmapFactory.decodeFile(path);
    }

    /**
     * bitmap旋转
     * @param degrees
     * @param bitmap
     * @return Bitmap
     */
    public static Bitmap rotateBitmap(int degrees,Bitmap bitmap){
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap bmp =Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
        return bmp;
    }

    /**
     * @param options 配置图片的加载大小
     * @param width  宽度
     * @param height  高度
     * @return inSampleSize
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int width, int height) {
        // With outHeight 4000, outWidth 3000, width 1000 and height 800: 4000 > 3000, so the
        // result is 4000/800 = 5.
        final int imageHeight = options.outHeight;
        final int imageWidth = options.outWidth;
        int inSampleSize = 1;

        // Only the image's longer side is divided by the matching box side, and the result is
        // truncated. A 600x400 image in a 100x1000 box gives 0, which BitmapFactory treats as 1,
        // and the decoder rounds values that are not powers of two down, so 5 acts as 4.
        inSampleSize = imageHeight > imageWidth ? (int) ((float) imageHeight / height) : (int) ((float) imageWidth / width);

        // An image that fits within both box sides is decoded at full size.
        if(imageHeight<=height&&imageWidth<=width){
            inSampleSize = 1;
        }
        return inSampleSize;
    }

    /**
     * 设置图片的读入尺寸，节省内存
     * @param path
     * @param width  宽
     * @param height  高
     * @return Bitmap
     */
    public static Bitmap decodeSampledFile(String path,
                                           int width, int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight without allocating pixels, and
        // decodeFile returns null here. calculateInSampleSize needs these sizes before the real
        // decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory but
        // dropping alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 压缩制定路径下的图片
     * 通过设置图片大小
     * @param context
     * @param bmp
     * @param targetPath
     */
    public static boolean scaleAndSaveBitmap(Context context,
                                          Bitmap bmp, String targetPath, int scaleWidth, int scaleHeight,
                                          int quality) {
        // Unlike saveBitmap, quality 0 is kept here; only values outside 0 to 100 fall back to
        // 100.
        if (quality > 100 || quality < 0) {
            quality = 100;
        }
        try {
            int bWidth = bmp.getWidth();
            int bHeight = bmp.getHeight();

            float s1 = ((float) scaleWidth) / bWidth;
            float s2 = ((float) scaleHeight) / bHeight;
            // The smaller ratio keeps the aspect ratio while fitting inside the box. A 2000x1000
            // bitmap for 800x800 gives s1 0.4 and s2 0.8, so s is 0.4 and the output is 800x400.
            // Bitmaps smaller than the box are enlarged the same way.
            float s = s1 < s2 ? s1 : s2;

            Matrix matrix = new Matrix();
            matrix.postScale(s, s); // 长和宽放大缩小的比例
            Bitmap resizedImage = Bitmap.createBitmap(bmp, 0, 0, bWidth,
                    bHeight, matrix, false);
            File targetFile = new File(targetPath);
            FileOutputStream out = new FileOutputStream(targetFile);

            boolean saved = resizedImage.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            out.close();
            // The input bitmap is recycled on success, so callers must not draw or reuse bmp
            // afterwards.
            recycleBitmap(bmp);//回收bitmap空间
            recycleBitmap(resizedImage);//释放Bitmap的native像素数组
            return saved;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 以最省内存的方式读取本地资源的图片
     * @param context
     * @param originalPath
     * @param compressPath
     * @param scaleWidth
     * @param scaleHeight
     * @return  boolean
     */
    public static boolean compressImageFile(Context context,
                                            String originalPath, final String compressPath, int scaleWidth,
                                            int scaleHeight) {
        try {

            // A file that cannot be decoded gives a null bitmap, and the chain then ends in a
            // catch block that returns false.
            Bitmap sampledBitmap = decodeSampledFile(originalPath, scaleWidth, scaleHeight);
            boolean saved = scaleAndSaveBitmap(context, sampledBitmap, compressPath, scaleWidth, scaleHeight, 40);
            sampledBitmap.recycle();
            return saved;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * bitmap保存到本地路径
     * @param bitmap
     * @param path
     * @param quality
     * @return  boolean
     */
    public static boolean saveBitmap(Bitmap bitmap,String path,int quality){
        try{
            if(quality<=0||quality>100){
                quality=100;
            }
            File file = new File(path);
            BufferedOutputStream bos =new BufferedOutputStream(new FileOutputStream(file));
            // FileOutputStream creates or truncates the file at path, which then receives JPEG
            // data.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            bos.flush();
            bos.close();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 释放bitmap空间
     * @param bitmap
     */
    public static void recycleBitmap(Bitmap bitmap) {
        // Null bitmaps and ones already recycled are skipped, so repeated calls on the same bitmap
        // have no further effect.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /***
     * 复制单个文件
     *
     * @param oldPath String 原文件路径如：c:/fqf.txt
     * @param newPath String 复制后路径如：f:/fqf.txt
     * @return boolean
     */
    public static boolean copyFile(String oldPath, String newPath) {
        try {
            File oldfile = new File(oldPath); // 如果文件存在
            // A missing source returns false without creating the target; an existing target is
            // truncated and overwritten.
            if (oldfile.exists()) {
                try (InputStream inStream = new FileInputStream(oldPath);
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    int byteread = 0;
                    int bytesum = 0;
                    // Copies in 1444-byte chunks and prints the running byte total after each
                    // chunk. Try-with-resources closes both streams even when a read or write
                    // fails, and any exception gives false.
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; // 字节数文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
            return false;
        }
    }
}
