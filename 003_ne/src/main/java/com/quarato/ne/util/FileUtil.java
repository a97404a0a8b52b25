/*
 * Static helpers for copying, reading, writing, creating, listing and deleting files and folders
 * on the local disk, and for splitting a file into chunks and joining them again. Methods that
 * open streams catch their exceptions and report them, mostly through MessageUtil.printExMessage
 * with the paths involved. They signal failure by returning false, null or a partial value instead
 * of throwing. The delete methods call one another: deletePath hands off to deleteFile or
 * deleteFolder, and deleteFolder recurses through both. getBigFileToContent and
 * putBigContentToFile form a pair, the second writing back the chunks the first produces.
 */
package com.quarato.ne.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtil {
    /**
     * 复制文件
     * @param inputPath 输入文件路径
     * @param outPath 输出文件路径,文件名包含扩展名
     * @return 成功 true；失败 false
     */
    public static boolean copy(String inputPath, String outPath) {
        // Only the catch sets result to false, so true means no IOException was raised while
        // reading or writing.
        boolean result = true;
        try {
            DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(inputPath)));
            // available() gives a file's remaining length, and readFully reads all of it.
            byte[] data = new byte[dataInputStream.available()];
            dataInputStream.readFully(data);
            // The output is opened only after the whole input is in memory, so a missing input
            // file leaves the target untouched.
            DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outPath)));
            dataOutputStream.write(data);

            dataInputStream.close();
            dataOutputStream.close();
        } catch (IOException ex) //FileNotFoundException,IOException
        {
            result = false;
            Object[] params = {inputPath, outPath};
            MessageUtil.printExMessage(ex, params);
        }
        return result;
    }

    /**
     * 读取文件
     * @param inputPath 输入文件路径
     * @return 文件内容
     */
    public static String readFile(String inputPath) {
        // Each line gets "\r\n" whatever the file's own line endings are, so a file holding lines
        // "a" and "b" comes back as "a\r\nb\r\n". On a read failure, the lines gathered so far are
        // returned.
        StringBuffer data = new StringBuffer();
        BufferedReader fileReader = null;
        try {
            fileReader = new BufferedReader(new FileReader(inputPath));
            String dataLine = fileReader.readLine();
            while (dataLine != null) {
                data.append(dataLine);
                data.append("\r\n");
                dataLine = fileReader.readLine();
            }
        } catch (IOException ex) //FileNotFoundException,IOException
        {
            Object[] params = {inputPath};
            MessageUtil.printExMessage(ex, params);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ex) {
                    Object[] params = {inputPath};
                    MessageUtil.printExMessage(ex, params);
                }
            }
        }
        return data.toString();
    }

    /**
     * Appends data to outPath instead of replacing it, and creates the file if it is absent. The
     * text is encoded with the platform default charset because the writer is given none.
     */
    public static boolean write(String data, String outPath) {
        boolean result = true;
        try {
            File outFile = new File(outPath);
            FileOutputStream fos = new FileOutputStream(outFile, true);
            OutputStreamWriter outStream = new OutputStreamWriter(fos);//创建一个OutputStreamWriter输出流，
            outStream.write(data);//写数据
            outStream.close();//关闭流
            fos.close();
        } catch (IOException ex) {
            result = false;
            Object[] params = {data, outPath};
            MessageUtil.printExMessage(ex, params);
        }
        return result;
    }

    /**
     * 创建文件
     * @param destFileName 输出文件路径
     * @return true, 成功;false, 失败
     */
    public static boolean createFile(String destFileName) {
        // Gives true only when a new file was made. An existing path, a path ending in the
        // separator, a parent folder that cannot be created or a failing createNewFile each give
        // false.
        File file = new File(destFileName);
        if (file.exists()) {
            return false;
        }
        // A trailing separator names a directory, which this method does not create.
        if (destFileName.endsWith(File.separator)) {
            return false;
        }
        //判断目标文件所在的目录是否存在
        if (!file.getAbsoluteFile().getParentFile().exists()) {
            //如果目标文件所在的目录不存在，则创建父目录
            if (!file.getAbsoluteFile().getParentFile().mkdirs()) {
                return false;
            }
        }
        //创建目标文件
        try {
            // createNewFile returns false when the file already exists, for instance if it was
            // created after the exists check above.
            if (!file.createNewFile()) {
                return false;
            }
            return true;
        } catch (IOException ex) {
            Object[] params = {destFileName};
            MessageUtil.printExMessage(ex, params);
            return false;
        }
    }

    /**
     * 创建目录
     * @param destDirName 输出文件路径
     * @return true, 成功;false, 失败
     */
    public static boolean createDir(String destDirName) {
        // An existing path, file or folder, gives false just as a failed mkdirs does, and mkdirs
        // also creates any missing parents.
        File dir = new File(destDirName);
        if (dir.exists()) {
            return false;
        }
        if (!destDirName.endsWith(File.separator)) {
            destDirName = destDirName + File.separator;
        }
        //创建目录(含父目录)
        if (dir.mkdirs()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 文件转字节数组
     * @param inputFile 输入文件路径，文件名包含扩展名
     * @return byte[]:成功,null:失败
     */
    public static byte[] getBytesFromFile(String inputFile) {
        File file = new File(inputFile);
        // ret stays null when the file cannot be opened or read, and that null is what the caller
        // receives.
        byte[] ret = null;
        try {
            FileInputStream inStream = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
            byte[] b = new byte[4096];
            int n;
            // Reading in 4096-byte pieces until -1 does not need the file length in advance; a
            // 10000-byte file is typically read as 4096, 4096 and 1808 bytes.
            while ((n = inStream.read(b)) != -1) {
                out.write(b, 0, n);
            }
            inStream.close();
            out.close();
            // Closing a ByteArrayOutputStream has no effect, so its contents can still be taken
            // after close.
            ret = out.toByteArray();
        } catch (IOException ex) {
            Object[] params = {inputFile};
            MessageUtil.printExMessage(ex, params);
        }
        return ret;
    }

    /**
     * 字节数组转文件
     * @param data 输入byte[]
     * @param outputFilePath 输出的文件完整路径,文件名包含扩展名
     * @return 输出文件
     */
    public static File getFileFromBytes(byte[] data, String outputFilePath) {
        // The File is returned whether or not writing succeeded, and an existing file at that path
        // is replaced, not appended to.
        File outputFile = new File(outputFilePath);
        BufferedOutputStream stream = null;
        try {
            FileOutputStream fstream = new FileOutputStream(outputFile);
            stream = new BufferedOutputStream(fstream);
            stream.write(data);
        } catch (FileNotFoundException ex) //FileNotFoundException,IOException
        {
            Object[] params = {outputFilePath};
            MessageUtil.printExMessage(ex, params);
        } catch (IOException ex) //FileNotFoundException,IOException
        {
            Object[] params = {outputFilePath};
            MessageUtil.printExMessage(ex, params);
        } finally {
            // stream stays null when opening failed, so only an opened stream is closed, and
            // closing it flushes the buffered bytes to disk.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    Object[] params = {outputFilePath};
                    MessageUtil.printExMessage(ex, params);
                }
            }
        }
        return outputFile;
    }

    /**
     * 字节数组转文件
     * @param data 输入byte[]
     * @param outputFilePath 输出的文件完整路径,文件名包含扩展名
     * @return 输出文件
     */
    public static File getFileFromBytes(List<byte[]> data, String outputFilePath) {
        // Writes the arrays into one file in list order, so passing the pieces of a split file in
        // their original order rebuilds it.
        File outputFile = new File(outputFilePath);
        BufferedOutputStream stream = null;
        try {
            FileOutputStream fstream = new FileOutputStream(outputFile);
            stream = new BufferedOutputStream(fstream);
            for (byte[] fileSplit : data) {
                stream.write(fileSplit);
            }
        } catch (FileNotFoundException ex) //FileNotFoundException,IOException
        {
            Object[] params = {outputFilePath};
            MessageUtil.printExMessage(ex, params);
        } catch (IOException ex) //FileNotFoundException,IOException
        {
            Object[] params = {outputFilePath};
            MessageUtil.printExMessage(ex, params);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    Object[] params = {outputFilePath};
                    MessageUtil.printExMessage(ex, params);
                }
            }
        }
        return outputFile;
    }

    /**
     * 删除文件
     * @param inputPath 路径
     * @return true, 成功;false, 失败
     */
    public static boolean deleteFile(String inputPath) {
        boolean flag = false;
        File file = new File(inputPath);
        // Only regular files are deleted; a directory or a missing path gives false without any
        // attempt.
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }

    /**
     * 删除文件及文件夹
     * @param inputPath 路径
     * @return true, 成功;false, 失败
     */
    public static boolean deleteFolder(String inputPath) {
        // java.io.File drops a trailing separator, so appending one does not change which folder
        // is targeted.
        if (!inputPath.endsWith(File.separator)) {
            inputPath = inputPath + File.separator;
        }
        File folder = new File(inputPath);
        if (!folder.exists() || !folder.isDirectory()) {
            return false;
        }
        boolean flag = true;
        File[] files = folder.listFiles();
        // listFiles() returns null when the folder cannot be read.
        if (files == null) {
            return false;
        }
        // Children are removed depth first. The first child that cannot be deleted stops the loop,
        // and the method returns false, leaving later children and the folder itself in place.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else {
                flag = deleteFolder(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        //删除当前目录
        if (folder.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除文件或文件夹
     * @param inputPath 路径
     * @return true, 成功;false, 失败
     */
    public static boolean deletePath(String inputPath) {
        File file = new File(inputPath);
        // A missing path gives false. Anything that exists but is not a regular file is treated as
        // a folder.
        if (!file.exists()) {
            return false;
        }
        if (file.isFile()) {
            return deleteFile(inputPath);
        } else {
            return deleteFolder(inputPath);
        }
    }

    /**
     * 获取文件夹内文件(含子文件夹)
     * @param path 输入文件路径
     * @return 所有文件路径
     */
    public static String[] getFiles(String path) {
        List<String> filelist = new ArrayList<String>();
        File root = new File(path);
        File[] files = root.listFiles();
        // Nothing to list when path is not a readable directory.
        if (files == null) {
            return new String[0];
        }
        // Only regular files are collected, descending into every subfolder, and empty folders add
        // nothing. Each subfolder's files appear where that folder falls in listFiles order, which
        // the platform does not fix.
        for (File file : files) {
            if (file.isDirectory()) {
                /*
                 * 递归调用
                 */
                filelist.addAll(Arrays.asList(getFiles(file.getAbsolutePath())));
            } else {
                filelist.add(file.getAbsolutePath());
            }
        }
        // The result is never null: an unreadable or non-directory path gives an empty array.
        String[] paths = new String[filelist.size()];
        for (int i = 0; i < filelist.size(); i++) {
            paths[i] = filelist.get(i);
        }
        return paths;
    }

    
    /**
     * 获取子文件夹(不含文件，含各级子文件夹)
     * @param path 输入文件路径
     * @return 所有子文件夹路径
     */
    public static String[] getSubFolders(String path) {
        List<String> filelist = new ArrayList<String>();
        File root = new File(path);
        File[] files = root.listFiles();
        if (files == null) {
            return new String[0];
        }
        for (File file : files) {
            // Each folder is added before its own subfolders, so a parent always precedes its
            // descendants, as in a, a/b, a/b/c, then d.
            if (file.isDirectory()) {
                // 加到结果集
                filelist.add(file.getAbsolutePath());
                /*
                 * 递归调用
                 */
                filelist.addAll(Arrays.asList(getSubFolders(file.getAbsolutePath())));
            }
        }
        String[] paths = new String[filelist.size()];
        for (int i = 0; i < filelist.size(); i++) {
            paths[i] = filelist.get(i);
        }
        return paths;
    }


    /**
     * 获取大文件
     * @param filepath
     * @return
     */
    public static List<Byte[]> getBigFileToContent(String filepath) {
        List<Byte[]> result = new ArrayList<>();
        File file = new File(filepath);
        // A directory, a missing path or any read failure gives null, while an empty file gives an
        // empty list.
        if (!file.isDirectory() && file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                int size = 0;
                byte buffer[] = new byte[10240];
                // Each chunk is a boxed Byte array sized to the bytes actually read. A 25000-byte
                // file typically yields chunks of 10240, 10240 and 4520, though any read may
                // return fewer.
                while ((size = fis.read(buffer, 0, 10240)) != -1) {
                    Byte[] data = new Byte[size];
                    for (int i = 0; i != size; ++i) {
                        data[i] = buffer[i];
                    }
                    result.add(data);
                }
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
        return result;
    }
    
    /**
     * 存储大文件
     * @param datas
     * @param filepath
     */
    public static void putBigContentToFile(List<Byte[]> datas, String filepath) {
        // Replaces any existing file and copies each chunk into a reused 10240-byte buffer one
        // Byte at a time. Chunks must be no longer than that buffer, which getBigFileToContent
        // guarantees.
        try {
            FileOutputStream fos = new FileOutputStream(new File(filepath));
            byte buffer[] = new byte[10240];
            for (Byte[] x : datas) {
                for (int i = 0; i != x.length; ++i) {
                    buffer[i] = x[i];
                }
                // Only x.length bytes are written, so leftovers in the buffer from a longer
                // earlier chunk never reach the file.
                fos.write(buffer, 0, x.length);
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 文件存在性判断
     * @param path 输入文件路径
     */
    public static boolean fileExists(String path) {
        // True for folders as well as files.
        File file = new File(path);
        return file.exists();
    }
}
