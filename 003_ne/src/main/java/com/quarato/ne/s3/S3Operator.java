/*
 * Static helpers around one shared AmazonS3 client that list, create and delete buckets and
 * objects, and move data between S3 and files, directories or byte arrays. A file is uploaded as a
 * multipart upload whose parts are read in turn from one stream. A list of arrays is joined into
 * parts of at least 5 MiB, and a single array goes up in one putObject. Each public upload method
 * creates a missing bucket first. Downloads write straight to a file, read a whole object into one
 * array, or collect it in chunks of up to 10240 bytes.
 */
package com.quarato.ne.s3;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;
import com.amazonaws.util.StringUtils;
import com.quarato.ne.util.PropertyUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class S3Operator {
    /**
     * Set once in the static block and shared by every method; the class keeps no other state.
     */
    private static AmazonS3 conn = null;
    
    static {
        // Runs once, on first use of the class. Plain HTTP, the S3SignerType signer, 3 retries and
        // 5-second connect and socket timeouts are fixed here; keys and endpoint come from the
        // "system" properties.
        PropertyUtil propertyUtil = PropertyUtil.getInstance("system");
        String accessKey = propertyUtil.getValue("system", "accessKey");
        String secretKey = propertyUtil.getValue("system", "secretKey");
        String s3address = propertyUtil.getValue("system", "s3address");
        
        AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);
        ClientConfiguration clientConfig = new ClientConfiguration();
        clientConfig.setProtocol(Protocol.HTTP);
        clientConfig.setSignerOverride("S3SignerType");
        clientConfig.setMaxErrorRetry(3);
        clientConfig.setConnectionTimeout(5000);
        clientConfig.setSocketTimeout(5000);
                
        conn = new AmazonS3Client(credentials, clientConfig);
        conn.setEndpoint(s3address);
    }
    
    /**
     * Each bucket becomes a BucketInfo holding its name and its creation date as formatted by the
     * SDK's StringUtils.fromDate.
     */
    public static List<BucketInfo> listBuckets() {
        List<BucketInfo> result = new ArrayList<BucketInfo>();
        for(Bucket x:conn.listBuckets()){
            BucketInfo bucketInfo = new BucketInfo();
            bucketInfo.setNameString(x.getName());
            bucketInfo.setDateString(StringUtils.fromDate(x.getCreationDate()));
            result.add(bucketInfo);
        }
        return result;
    }
    
    /**
     * Keeps fetching with listNextBatchOfObjects while the listing is truncated, so the result
     * holds every key in the bucket. Each key's size is stored as a decimal string.
     */
    public static List<ObjectInfo> listObject(String bucketName) {
        List<ObjectInfo> result = new ArrayList<ObjectInfo>();
        ObjectListing objects = conn.listObjects(bucketName);
        boolean truncated;
        do {
            for (S3ObjectSummary objectSummary : objects.getObjectSummaries()) {
                ObjectInfo objectInfo = new ObjectInfo();
                objectInfo.setNameString(objectSummary.getKey());
                objectInfo.setSizeString(String.valueOf(objectSummary.getSize()));
                objectInfo.setDateString(StringUtils.fromDate(objectSummary.getLastModified()));
                result.add(objectInfo);
            }
            truncated = objects.isTruncated();
            if (truncated) {
                objects = conn.listNextBatchOfObjects(objects);
            }
        } while (truncated);
        return result;
    }
    
    public static void createBucket(String bucketName) {
        // An existing bucket is left as it is; creating it again is refused by the server.
        if (!conn.doesBucketExistV2(bucketName)) {
            conn.createBucket(bucketName);
        }
    }
    
    /**
     * S3 refuses to delete a bucket that still holds objects, so every listed key is deleted
     * first. An empty bucket goes straight to deleteBucket.
     */
    public static void deleteBucket(String bucketName) {
        for(ObjectInfo x : listObject(bucketName)) {
            deleteObject(bucketName, x.getNameString());
        }
        conn.deleteBucket(bucketName);
    }
    
    public static void deleteObject(String bucketName, String objectName) {
        conn.deleteObject(bucketName, objectName);
    }
    
    /**
     * The bucket is created before each upload unless it exists. A missing file is only printed,
     * and nothing is uploaded.
     */
    public static void putFileToObject(String bucketName, String objectName, String fileName) {
        createBucket(bucketName);
        File file = new File(fileName);
        try (InputStream input = new FileInputStream(file)) {
            // file.length() sets the part sizes. Try-with-resources closes the stream whether the
            // upload ends normally or throws; SDK client errors are unchecked and pass through to
            // the caller.
            multiPartUpload(bucketName, objectName, input, file.length());
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The SDK writes the object's content straight into the named file.
     */
    public static void getObjectToFile(String bucketName, String objectName, String fileName) {
        conn.getObject(new GetObjectRequest(bucketName, objectName), new File(fileName));
    }
    
    public static ObjectMetadata getObjectMetadata(String bucketName, String objectName) {
        return conn.getObjectMetadata(bucketName, objectName);
    }
    
    /**
     * The array is sized from the object's metadata. Objects over Integer.MAX_VALUE bytes return
     * null, and so does a read error.
     */
    public static byte[] getObjectToContent(String bucketName, String objectName) {
        ObjectMetadata metadata = getObjectMetadata(bucketName, objectName);
        long length = metadata.getContentLength();
        if(length > Integer.MAX_VALUE) {
            return null;
        }
        // Metadata and content come from two separate requests, so the array length is the size
        // seen by the first one.
        S3ObjectInputStream ins = conn.getObject(bucketName, objectName).getObjectContent();
        byte[] result = new byte[(int)length];
        try {
            // a single read may return fewer bytes than requested
            int offset = 0;
            int readSize;
            // Reads until the array is full or the stream ends. If the stream ends early, the rest
            // of the array stays zero.
            while (offset < result.length && (readSize = ins.read(result, offset, result.length - offset)) != -1) {
                offset += readSize;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        finally {
            // Closed in finally, so the stream is released on success and on error alike.
            try {
                ins.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Giving the content length up front lets the SDK send the array without first buffering it to
     * learn its size.
     */
    public static void putContentToObject(String bucketName, String objectName, byte[] data) {
        createBucket(bucketName);
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentLength(data.length);
        conn.putObject(bucketName, objectName, input, metadata);
    }
    
    /**
     * Reads up to 10240 bytes at a time and boxes each read into its own Byte[]. An entry is
     * shorter than 10240 when a read returns less. A read error is printed, and the chunks read so
     * far are returned.
     */
    public static List<Byte[]> getBigObjectToContent(String bucketName, String objectName) {
        S3ObjectInputStream ins = conn.getObject(bucketName, objectName).getObjectContent();
        List<Byte[]> result = new ArrayList<Byte[]>();
        try {
            byte[] buffer = new byte[10240];
            int readSize = 0;
            while ((readSize = ins.read(buffer, 0, buffer.length)) != -1) {
                Byte[] data = new Byte[readSize];
                for (int j = 0; j != readSize; ++j) {
                    data[j] = buffer[j];
                }
                result.add(data);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                ins.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Unboxes the entries and uploads them through putContentToObject.
     */
    public static void putBigContentToObject(String bucketName, String objectName, List<Byte[]> datas) {
        // Each Byte[] is copied into a byte[]; a null element would throw when it is unboxed.
        List<byte[]> unboxed = new ArrayList<byte[]>();
        for (Byte[] data : datas) {
            byte[] temp = new byte[data.length];
            for (int j = 0; j != data.length; ++j) {
                temp[j] = data[j];
            }
            unboxed.add(temp);
        }
        // Resolves to the List<byte[]> overload, which does the multipart upload.
        putContentToObject(bucketName, objectName, unboxed);
    }
    
    /**
     * List entries are joined in order into parts of at least 5 MiB (the least S3 takes for any
     * part but the last), numbered from 1.
     */
    public static void putContentToObject(String bucketName, String objectName, List<byte[]> datas) {
        createBucket(bucketName);
        InitiateMultipartUploadRequest initiateMultipartUploadRequest = new InitiateMultipartUploadRequest(bucketName, objectName);
        InitiateMultipartUploadResult initiateMultipartUploadResult = conn.initiateMultipartUpload(initiateMultipartUploadRequest);
        List<PartETag> partETags = new ArrayList<PartETag>();
        ByteArrayOutputStream part = new ByteArrayOutputStream();
        for (int i = 0; i < datas.size(); ++i) {
            part.write(datas.get(i), 0, datas.get(i).length);
            // Entries pile up in part until it holds 5242880 bytes or the last entry has been
            // added. For example, entries of 3, 3 and 1 MiB give part 1 of 6 MiB and part 2 of 1
            // MiB.
            if (part.size() < 5242880 && i < datas.size() - 1) {
                continue;
            }
            byte[] temp = part.toByteArray();
            // reset empties the buffer so the next part starts from zero bytes.
            part.reset();
            UploadPartRequest uploadPartRequest = new UploadPartRequest();
            uploadPartRequest.setBucketName(bucketName);
            uploadPartRequest.setKey(objectName);
            uploadPartRequest.setUploadId(initiateMultipartUploadResult.getUploadId());
            uploadPartRequest.setInputStream(new ByteArrayInputStream(temp));
            uploadPartRequest.setPartSize(temp.length);
            // Numbers follow the count of parts already sent, so they run 1, 2, 3 with no gaps.
            uploadPartRequest.setPartNumber(partETags.size() + 1);
            UploadPartResult uploadPartResult = conn.uploadPart(uploadPartRequest);
            partETags.add(uploadPartResult.getPartETag());
        }
        // The ETags, in upload order, tell S3 how to put the parts together into the final object.
        CompleteMultipartUploadRequest completeMultipartUploadRequest = new CompleteMultipartUploadRequest(bucketName, objectName, initiateMultipartUploadResult.getUploadId(), partETags);
        conn.completeMultipartUpload(completeMultipartUploadRequest);
    }
    
    /**
     * Splits size into 5 MiB parts, each read in turn from inputStream. For example, 12 MiB gives
     * 12/5 = 2 full parts with 2 MiB left over, so the count rounds up to 3 parts of 5, 5 and 2
     * MiB.
     */
    private static void multiPartUpload(String bucketName, String objectName, InputStream inputStream, long size) {
        InitiateMultipartUploadRequest initiateMultipartUploadRequest = new InitiateMultipartUploadRequest(bucketName, objectName);
        InitiateMultipartUploadResult initiateMultipartUploadResult = conn.initiateMultipartUpload(initiateMultipartUploadRequest);
        int partSize = 5242880;
        int partCount = (int)(size / partSize);
        // Rounds the part count up so a trailing partial part is uploaded; size 0 gives one empty
        // part, since an upload with no parts cannot be completed.
        if (size % partSize != 0 || size == 0) {
            ++partCount;
        }
        List<PartETag> partETags = new ArrayList<PartETag>();
        for (int i = 0; i < partCount; ++i) {
            // The cast to long comes before the multiply, so offsets past 2 GiB (from part index
            // 410 on) do not overflow int.
            long skipBytes = (long)partSize * i;
            // Every part but the last takes exactly partSize bytes; the last takes whatever
            // remains, which is 0 when size is 0.
            long currentPartSize = partSize < size - skipBytes ? partSize : (size - skipBytes);
            UploadPartRequest uploadPartRequest = new UploadPartRequest();
            uploadPartRequest.setBucketName(bucketName);
            uploadPartRequest.setKey(objectName);
            uploadPartRequest.setUploadId(initiateMultipartUploadResult.getUploadId());
            // The same stream is handed to every part, so parts must be uploaded in order, each
            // consuming exactly currentPartSize bytes.
            uploadPartRequest.setInputStream(inputStream);
            uploadPartRequest.setPartSize(currentPartSize);
            uploadPartRequest.setPartNumber(i + 1);
            UploadPartResult uploadPartResult = conn.uploadPart(uploadPartRequest);
            partETags.add(uploadPartResult.getPartETag());
        }
        CompleteMultipartUploadRequest completeMultipartUploadRequest = new CompleteMultipartUploadRequest(bucketName, objectName, initiateMultipartUploadResult.getUploadId(), partETags);
        conn.completeMultipartUpload(completeMultipartUploadRequest);
    }
    
    /**
     * Uploads every regular file under dirPath, walking into subdirectories, and names each object
     * by its path relative to dirPath. The bucket is created even when dirPath is not a directory,
     * in which case nothing is uploaded.
     */
    public static void putDirToBucket(String dirPath, String bucketName) {
        createBucket(bucketName);
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            return;
        }
        List<String> temp = new ArrayList<String>();
        listDir(temp, dirPath);
        for (String x : temp) {
            String objectName = "";
            // A trailing slash already counts as the separator; without one, one more character is
            // skipped. For example, dirPath "data" and file "data/a/b.txt" give the object name
            // "a/b.txt".
            if (dirPath.endsWith("/")) {
                objectName = x.substring(x.indexOf(dirPath) + dirPath.length());
            }
            else {
                objectName = x.substring(x.indexOf(dirPath) + dirPath.length() + 1);
            }
            putFileToObject(bucketName, objectName, x);
        }
    }
    
    /**
     * Depth-first walk that adds the path of each entry that is not a directory. The order is
     * whatever File.listFiles returns.
     */
    private static void listDir(List<String> result, String dir) {
        File file = new File(dir);
        for (File x : file.listFiles()) {
            if (x.isDirectory()) {
                listDir(result, x.getPath());
            }
            else {
                result.add(x.getPath());
            }
        }
    }
    
    /**
     * A missing dirPath is created one level deep with mkdir. If dirPath names a file, the method
     * returns without downloading. Each object is written to dirPath/key, and keys whose target
     * resolves outside dirPath, or to dirPath itself, are skipped.
     */
    public static void getBucketToDir(String bucketName, String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdir();
        }
        else if (file.isFile()) {
            return;
        }
        for (ObjectInfo x : listObject(bucketName)) {
            String target = dirPath + "/" + x.getNameString();
            if (!isInsideDir(dirPath, target)) {
                continue;
            }
            getObjectToFile(bucketName, x.getNameString(), target);
        }
    }
    
    /**
     * Both paths are made absolute and normalized, so ".." segments are resolved before the prefix
     * test; Path.startsWith compares whole name elements. For example, dirPath "out" with key
     * "../x" becomes x beside out and is rejected, and an empty key resolves to out itself.
     */
    private static boolean isInsideDir(String dirPath, String fileName) {
        Path base = new File(dirPath + "/").toPath().toAbsolutePath().normalize();
        Path target = new File(fileName).toPath().toAbsolutePath().normalize();
        return target.startsWith(base) && !target.equals(base);
    }
    
    /**
     * Reads the content length from a metadata request without downloading the object.
     */
    public static long getFileSize(String bucketName, String fileName){
    	long result=conn.getObjectMetadata(bucketName, fileName).getContentLength();
    	return result;
    }
    
    /**
     * Lists the buckets and discards the result, which runs the static client setup and one
     * listing request.
     */
    public static void main(String[] args) {
    	listBuckets();
    }
}
