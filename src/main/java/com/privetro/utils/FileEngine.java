/*
 * Keeps string records for each numeric id as plain-text files under data/<id>/, one file per hash
 * bucket, named by the bucket number. write appends each string to the file numbered by its
 * hashCode modulo a bucket count derived from total. query recomputes the same buckets for the
 * strings it looks for and scans only those files, read samples up to CACHE_LIMIT lines from the
 * files in random order, and clear deletes the id's directory. A record is found by query only
 * when query gets the same total that write used.
 */
package com.privetro.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.lang3.RandomUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件引擎
 */
public class FileEngine {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileEngine.class);

    /**
     * 每个文件允许存放的数据行
     */
    private static final int FILE_LINE_LIMIT = 10000;

    /**
     * Divisor for the bucket count in write and query, and the most lines that read returns.
     */
    private static final int CACHE_LIMIT = 10000;

    public static void main(String[] args) throws IOException {

        String filePath = Constants.SYS_BASE_PATH + "data" + File.separator + 10086 + File.separator;

        File file = new File(filePath);

        File[] childrenFiles = file.listFiles();

        Integer rndIdx = RandomUtils.nextInt(0, childrenFiles.length);

        System.out.println(123);

        System.out.println("执行完毕！");
    }

    /**
     * 写入文件
     * @param id
     * @param dataList
     * @param total
     */
    public static void write(int id, List<String> dataList, long total) {

        String dirPath = initDir(id);

        // The bucket count is the length of the array SplitUtils.group returns for total and
        // CACHE_LIMIT; fileIdx divides by it, so it must be at least one.
        int limit = SplitUtils.group(total, CACHE_LIMIT).length;

        Map<Integer, List<String>> dataMap = groupByHashCode(dataList, limit);

        FileWriter fw = null;
        BufferedWriter bw = null;

        try {
            for (Integer fileIdxKey : dataMap.keySet()) {

                File file = initFile(dirPath, fileIdxKey);

                // Append mode: a second write for the same id adds lines to the existing bucket
                // files instead of replacing them.
                fw = new FileWriter(file, true);
                bw = new BufferedWriter(fw);

                List<String> tempList = dataMap.get(fileIdxKey);

                for (String str : tempList) {
                    bw.write(str + "\r\n");
                }

                // Each bucket's writers are closed before the next file is opened; if a write
                // throws, the error is logged, the remaining buckets are skipped and the finally
                // block closes the pair left open.
                bw.flush();
                bw.close();
                fw.close();
            }
        } catch (Exception e) {
            LOGGER.error("数据写入错误", e);
        } finally {
            ToolUtils.closeQuietly(bw);
            ToolUtils.closeQuietly(fw);
        }
    }

    /**
     * Returns at most CACHE_LIMIT lines, taking whole files from their start in random order. With
     * three files of 6000 lines, the first file chosen gives 6000, the second gives 4000 and the
     * third is not opened.
     */
    public static List<String> read(int id) {

        List<String> r = Lists.newArrayListWithCapacity(CACHE_LIMIT);

        String dirPath = Constants.SYS_BASE_PATH + "data" + File.separator + id + File.separator;

        File directory = new File(dirPath);

        File[] childrenFiles = directory.listFiles();

        // A directory that was never written reads as empty.
        List<File> fileList = Lists.newArrayList(null == childrenFiles ? new File[0] : childrenFiles);

        int readLimit = CACHE_LIMIT;

        while (readLimit > 0 && !fileList.isEmpty()) {
            LineIterator it = randFile(fileList);

            // A file that failed to open yields a null iterator and contributes no lines.
            while (null != it && it.hasNext() && readLimit > 0) {
                r.add(it.nextLine());
                readLimit--;
            }

            ToolUtils.closeQuietly(it);

        }

        return r;
    }

    private static LineIterator randFile(List<File> fileList) {

        // The upper bound is exclusive, and the loop in read ensures the list is not empty here.
        int rndIdx = RandomUtils.nextInt(0, fileList.size());

        // Removing the chosen file means each file is read at most once per call, so the loop
        // in read ends even when a file cannot be opened and null is returned.
        File file = fileList.remove(rndIdx);

        LineIterator lineIterator = null;
        try {
            lineIterator = FileUtils.lineIterator(file, "UTF-8");

        } catch (IOException e) {
            LOGGER.error("文件读取错误", e);
        }

        return lineIterator;
    }


    /**
     * 查询指定数据
     * @param id
     * @param dataList
     * @param total
     * @return
     */
    public static List<String> query(int id, List<String> dataList, long total) {

        // Returns the requested strings that appear as lines of their bucket files; a bucket whose
        // file does not exist contributes nothing.
        List<String> r = Lists.newArrayListWithExpectedSize(1);

        int limit = SplitUtils.group(total, CACHE_LIMIT).length;

        Map<Integer, List<String>> dataMap = FileEngine.groupByHashCode(dataList, limit);

        String baseFilePath = Constants.SYS_BASE_PATH + "data" + File.separator + id + File.separator;

        FileReader fr = null;
        BufferedReader br = null;

        try {

            for (Integer hashIdx : dataMap.keySet()) {

                File file = new File(baseFilePath + hashIdx);

                if (file.exists()) {
                    fr = new FileReader(file);
                    br = new BufferedReader(fr);

                    List<String> tempList = dataMap.get(hashIdx);

                    List<String> dataQueryList = Lists.newArrayListWithExpectedSize(tempList.size());

                    String lineStr;

                    while (null != (lineStr = br.readLine())) {
                        // Removing a match lets a line repeated in the file be returned only as
                        // often as it was requested: asking for ["a"] gives one "a", asking for
                        // ["a", "a"] gives two.
                        if (tempList.indexOf(lineStr) > -1) {
                            dataQueryList.add(lineStr);
                            tempList.remove(lineStr);
                        }
                    }

                    // Results follow the HashMap's bucket order and each file's line order, not
                    // the order of dataList.
                    r.addAll(dataQueryList);

                    br.close();
                    fr.close();

                }

            }

        } catch (Exception e) {
            LOGGER.error("文件读写错误", e);
        } finally {
            ToolUtils.closeQuietly(br);
            ToolUtils.closeQuietly(fr);
        }

        return r;

    }


    /**
     * Negates a negative hash before taking the remainder: hash -7 with limit 3 gives 7 % 3 = 1.
     */
    private static int fileIdx(String str, int limit) {
        int hasCode = str.hashCode();

        if (hasCode < 0) {
            hasCode = 0 - hasCode;
        }

        return hasCode % limit;
    }

    /**
     * 初始化工作目录
     *
     * @param id
     * @return
     */
    private static String initDir(int id) {

        String dirPath = Constants.SYS_BASE_PATH + "data" + File.separator + id + File.separator;

        File file = new File(dirPath);

        if (!file.exists()) {
            file.mkdirs();
        }

        return dirPath;
    }

    private static File initFile(String dirPath, int fileIdx) {

        String filePath = dirPath + fileIdx;

        File file = new File(filePath);

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return file;

    }

    /**
     * 清除指定数据
     *
     * @param id
     */
    public static void clear(int id) {

        // Deletes each entry of the id's directory, then the directory itself; nothing happens
        // when the directory does not exist.
        String dirPath = Constants.SYS_BASE_PATH + "data" + File.separator + id + File.separator;

        File file = new File(dirPath);

        if (file.exists()) {

            Arrays.stream(file.listFiles()).forEach(childFile -> {
                childFile.delete();
            });

            file.delete();
        }
    }


    /**
     * 将集合里面的数据按照HashCode值进行组合
     *
     * @param dataList
     * @param limit
     * @return
     */
    private static Map<Integer, List<String>> groupByHashCode(List<String> dataList, int limit) {

        // Each string is passed with its fileIdx bucket number to ToolUtils.put, building the
        // bucket-to-strings map that write and query iterate.
        Map<Integer, List<String>> r = Maps.newHashMapWithExpectedSize(dataList.size());

        for (String str : dataList) {
            Integer fileIdx = FileEngine.fileIdx(str, limit);

            ToolUtils.put(fileIdx, str, r);
        }


        return r;
    }

}
