/*
 * Divides a count or a list into batches of at most batchNum items. calcBatch gives the batch
 * count by ceiling division. split and group fill full batches of batchNum and leave a short last
 * one, while splitAvg and groupAvg keep that count but spread the items so sizes differ by at most
 * one. The list methods return subList views of the input, the group methods only sizes, and a
 * batchNum of zero throws ArithmeticException in every method.
 */
package com.privetro.utils;

import com.google.common.collect.Lists;

import java.util.List;

public class SplitUtils {

    public static Integer calcBatch(long total, int batchNum) {
        // Ceiling of total / batchNum: 10 and 3 give 4, 9 and 3 give 3.
        return (int) (total % batchNum == 0 ? total / batchNum : (total / batchNum) + 1);
    }

    /**
     * Example: 7 items with batchNum 3 give [0,3), [3,6), [6,7); the views reflect the source
     * list, and an empty list gives an empty result.
     */
    public static <T> List<List<T>> split(List<T> list, int batchNum) {
        List<List<T>> result = Lists.newArrayList();
        int listSize = list.size();

        int divisor = listSize / batchNum;
        int remainder = listSize % batchNum;
        int batch = remainder == 0 ? divisor : divisor + 1;

        for (int i = 0; i < batch; i++) {
            int start = i * batchNum;
            int end;
            if (i == batch - 1) {
                end = listSize;
            } else {
                end = (i + 1) * batchNum;
            }

            result.add(list.subList(start, end));
        }
        return result;
    }

    public static <T> List<List<T>> splitAvg(List<T> list, int batchNum) {
        List<List<T>> result = Lists.newArrayList();
        int listSize = list.size();

        int divisor = listSize / batchNum;
        int remainder = listSize % batchNum;
        int batch = remainder == 0 ? divisor : divisor + 1;
        if (batch == 0) {
            return result;
        }

        int[] groupArr = new int[batch];
        // Same batch count as split, then each batch first gets listSize / batch items: 7 and 3
        // give 3 batches of 2 with 1 left over.
        int secDivisor = listSize / batch;
        int secRemainder = listSize % batch;

        for (int i = 0; i < batch; i++) {
            groupArr[i] = secDivisor;
        }
        // The remainder is below batch, so leftovers land on batches remainder down to 1 and batch
        // 0 gets none: 7 and 3 give sizes 2,3,2.
        for (; secRemainder > 0; secRemainder--) {
            groupArr[secRemainder % batch]++;
        }

        int start = 0;
        for (int i = 0; i < groupArr.length; i++) {
            result.add(list.subList(start, start += groupArr[i]));
        }
        return result;
    }

    public static int[] groupAvg(long total, int batchNum) {
        int divisor = (int) (total / batchNum);
        int remainder = (int) (total % batchNum);
        int batch = remainder == 0 ? divisor : divisor + 1;

        int[] result = new int[batch];
        if (batch == 0) {
            return result;
        }
        int secDivisor = (int) (total / batch);
        int secRemainder = (int) (total % batch);
        for (int i = 0; i < batch; i++) {
            result[i] = secDivisor;
        }
        // Unlike splitAvg, leftovers go to the first batches: total 7 with batchNum 3 gives 3,2,2.
        for (; secRemainder > 0; secRemainder--) {
            result[(secRemainder - 1) % batch]++;
        }

        return result;
    }

    /**
     * Full batches of batchNum, then the remainder: 7 and 3 give [3,3,1], and total 0 gives an
     * empty array.
     */
    public static int[] group(long total, int batchNum) {
        int divisor = (int) (total / batchNum);
        int remainder = (int) (total % batchNum);
        int batch = remainder == 0 ? divisor : divisor + 1;

        int[] result = new int[batch];
        for (int i = 0; i < batch; i++) {
            result[i] = batchNum;
        }
        if (remainder != 0) {
            result[batch - 1] = remainder;
        }
        return result;
    }

}
