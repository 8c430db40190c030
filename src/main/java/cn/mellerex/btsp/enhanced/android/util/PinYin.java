/*
 * Converts Chinese text to pinyin strings for search and sorting, either as full syllables or as
 * first letters only. getPinyinArr turns each character into a one-entry array. A Chinese
 * character becomes its first reading with the first letter capitalized; any other character is
 * kept as it is. exchange optionally cuts each entry to its first letter. recursion then
 * concatenates the rows as a cartesian product into a single row, which the set and string methods
 * return.
 */
package cn.mellerex.btsp.enhanced.android.util;

import android.util.Log;

import com.cndatacom.framework.util.CollectionUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 * 
 */
public class PinYin {

    private static final String TAG = "PinYin";

    /**
     * 提取每个汉字的拼音并返回
     * 
     * @param src 需要转换的汉字
     * @return 转成的拼音字符串
     */
    public static String getAllPinyinStr(String src) {
        String str = "";
        try {
            // Empty input returns "", while any exception returns a single space, so callers can
            // tell the two apart.
            if (CollectionUtils.isEmpty(src)) {
                return str;
            }
            Set<String> allPinYinSet = getPinyinSet(src);
            int j = allPinYinSet.size();
            // Because each character contributes exactly one reading, the set holds one string.
            // For example "中a" gives "Zhonga" in full form and "Za" in first-letter form.
            str = CollectionUtils.array2String(allPinYinSet.toArray(new String[j]), " ");
        } catch (Exception e) {
            str = " ";
            Log.e(TAG, e.getMessage(), e);
        }
        return str;
    }

    /**
     * 提取每个汉字的拼音（首字母）并返回
     * 
     * @param src 需要转换的汉字
     * @return 转成的拼音字符串
     */
    public static String getAllPinYinFirstWord(String src) {
        String str = "";
        try {
            if (CollectionUtils.isEmpty(src)) {
                return str;
            }
            Set<String> allPinYinSet = getPinyinFirstWordSet(src);
            int j = allPinYinSet.size();
            str = CollectionUtils.array2String(allPinYinSet.toArray(new String[j]), " ");
        } catch (Exception e) {
            str = " ";
            Log.e(TAG, e.getMessage(), e);
        }
        return str;
    }

    /**
     * 获取汉字转成的所有拼音
     * 
     * @param src 需要转换的汉字
     * @return 转换的拼音集合
     */

    public static Set<String> getPinyinSet(String src) {
        // Stays null for empty input or on an exception, so callers must check the result before
        // using it.
        HashSet<String> hashSet = null;
        try {
            if (!CollectionUtils.isEmpty(src)) {
                String[][] str = getPinyinArr(src);
                String[] pingyinArray = exchange(str, false);
                hashSet = new HashSet<String>(Arrays.asList(pingyinArray));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return hashSet;
    }

    /**
     * 获取汉字转成的所有拼音 首字母
     * 
     * @param src 需要转换的汉字
     * @return 转换的拼音首字母集合
     */

    public static Set<String> getPinyinFirstWordSet(String src) {
        HashSet<String> hashSet = null;
        try {
            if (!CollectionUtils.isEmpty(src)) {
                String str[][] = getPinyinArr(src);
                // Passing true makes exchange cut every entry down to its first character before
                // combining them.
                String[] pingyinArray = exchange(str, true);
                hashSet = new HashSet<String>(Arrays.asList(pingyinArray));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return hashSet;
    }

    /**
     * 提取每个汉字的拼音
     * 
     * @param src 需要转换的汉字
     * @return String[]
     */
    private static String[][] getPinyinArr(String src) throws Exception {

        if (!CollectionUtils.isEmpty(src)) {
            char[] srcChar = src.toCharArray();
            String str = src;
            // 设置汉字拼音输出的格式
            HanyuPinyinOutputFormat hanYuPinOutputFormat = new HanyuPinyinOutputFormat();
            // Lowercase, no tone marks, and "v" for ü, so every reading is plain ASCII letters.
            hanYuPinOutputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            hanYuPinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            hanYuPinOutputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
            // One slot per char. A char with no reading throws at t[0], and its slot keeps the
            // char itself.
            String[][] ss = new String[str.length()][];
            for (int i = 0; i < srcChar.length; i++) {
                char c = srcChar[i];
                if (String.valueOf(c).matches("[\\u4E00-\\u9FA5]+")) {
                    // 是中文转换
                    try {
                        String[] t = PinyinHelper.toHanyuPinyinStringArray(
                                srcChar[i], hanYuPinOutputFormat);
                        // Only the first reading of a character with several readings is kept, so
                        // each slot holds one entry and the product in recursion stays at one
                        // result.
                        ss[i] = new String[] {
                            t[0]
                        };
                        // 将拼音的首字母大写
                        for (int j = 0; j < ss[i].length; j++)
                            ss[i][j] = String.valueOf(ss[i][j].charAt(0)).toUpperCase()
                                    .concat(ss[i][j].substring(1));
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        Log.e(TAG, e.getMessage(), e);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    // After the lookup, a character whose conversion failed or was null keeps
                    // itself as its entry.
                    if (ss[i] == null) {
                        ss[i] = new String[] { String.valueOf(srcChar[i]) };
                    }
                } else if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
                    // 是英文字母保留
                    ss[i] = new String[] {
                        String.valueOf(srcChar[i])
                    };
                } else {
                    // 既不是中文也不是英文字母的特殊字符
                    ss[i] = new String[] {
                        String.valueOf(srcChar[i])
                    };
                }
            }
            return ss;
        } else {
            return null;
        }
    }

    // 合并组
    private static String[] exchange(String[][] strJaggedArray, boolean isFirstWord) throws Exception {
        // The first-letter pass overwrites the entries of the passed array in place before
        // combining them.
        String[][] temp = null;
        if (isFirstWord) {
            for (int i = 0; i < strJaggedArray.length; i++) {
                for (int j = 0; j < strJaggedArray[i].length; j++) {
                    strJaggedArray[i][j] = String.valueOf(strJaggedArray[i][j].charAt(0));
                }
            }
            temp = recursion(strJaggedArray);
        } else {
            temp = recursion(strJaggedArray);
        }
        // recursion folds the rows until only one is left, so row 0 holds every combined string.
        return temp[0];

    }

    private static String[][] recursion(String[][] strJaggedArray) throws Exception {
        int len = strJaggedArray.length;
        // Rows 0 and 1 are merged into their cartesian product and the remaining rows shift down
        // one place. For example [A,B],[c],[d,e] becomes [Ac,Bc],[d,e] and then [Acd,Ace,Bcd,Bce].
        // With fewer than two rows the array is returned as it is.
        if (len >= 2) {
            int len1 = strJaggedArray[0].length;
            int len2 = strJaggedArray[1].length;
            // The size of the product is the product of the row sizes. In this class every row has
            // one entry, so it stays 1.
            int newlen = len1 * len2;
            String[] temp = new String[newlen];
            int index = 0;
            for (int i = 0; i < len1; i++) {
                for (int j = 0; j < len2; j++) {
                    temp[index] = strJaggedArray[0][i] + strJaggedArray[1][j];
                    index++;
                }
            }
            // Slot 0 is filled with the merged row after the loop. Rows from index 2 onward move
            // to index i-1.
            String[][] newArray = new String[len - 1][];
            for (int i = 2; i < len; i++) {
                newArray[i - 1] = strJaggedArray[i];
            }
            newArray[0] = temp;
            strJaggedArray = recursion(newArray);
        }
        return strJaggedArray;
    }

}
