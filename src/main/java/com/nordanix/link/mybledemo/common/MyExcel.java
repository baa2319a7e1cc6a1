/*
 * Exports measurement arrays to a spreadsheet file through the jxl library. open() creates the
 * workbook at the given path and writes a merged title in row 0 and column headers in row 1. Each
 * WriteData overload then adds one row per sample below them, turning integer readings into
 * decimals with fixed divisors. close() writes the workbook out and releases it. All overloads
 * write into the single sheet0 and place rows at fixed indices derived from the sample index
 * rather than appending after earlier calls.
 */
package com.nordanix.link.mybledemo.common;

import java.io.File;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Writes one sheet, "NordanixLink", to a workbook file. book and sheet0 are null until open() runs,
 * so call open() before any WriteData and close() after the last one.
 */
public class MyExcel {
    /**
     * Read only by open(), which creates the workbook at this path.
     */
    String Path;
    private WritableSheet sheet0;
    private WritableWorkbook book;

    public MyExcel(String path) {
        this.Path = path;
    }

    public void open() throws Exception {
        // writeHeadExcel must run right after the workbook exists, because it creates sheet0,
        // which every WriteData overload writes into.
        book = Workbook.createWorkbook(new File(Path));
        writeHeadExcel();

    }

    public void close() throws Exception {
        // write() must come before close(): it serializes the cells added so far, and close() then
        // releases the workbook.
        book.write();
        book.close();

    }

    private void writeHeadExcel() throws Exception {
        // 表一
        sheet0 = book.createSheet("NordanixLink", 0);  // 创建表
        // jxl takes these widths in characters: columns 0 to 4 get 12 and columns 5 to 9 get 15.
        sheet0.setColumnView(0, 12);    // 设置列宽
        sheet0.setColumnView(1, 12);
        sheet0.setColumnView(2, 12);
        sheet0.setColumnView(3, 12);
        sheet0.setColumnView(4, 12);
        sheet0.setColumnView(5, 15);
        sheet0.setColumnView(6, 15);
        sheet0.setColumnView(7, 15);
        sheet0.setColumnView(8, 15);
        sheet0.setColumnView(9, 15);
        // Arguments are first column, first row, last column, last row, so the title cell spans
        // columns 0 through 7 of row 0.
        sheet0.mergeCells(0, 0, 7, 0);
        Label title = new Label(0, 0, "Voltage-Current",
                setBoldfont(10, true, Colour.BLACK,Colour.WHITE));

        Label t0 = new Label(0, 1, "Time",setBoldfont(10, true,
                Colour.BLACK, Colour.GRAY_25));
        Label t1 = new Label(1, 1, "Voltage(V)",setBoldfont(10, true,
                Colour.GREEN, Colour.GRAY_25));
        Label t4 = new Label(2, 1, "Current(A)",setBoldfont(10, true,
                Colour.BLUE, Colour.GRAY_25));
        Label t5 = new Label(3, 1, "D+(V)",setBoldfont(10, true,
                Colour.BLACK, Colour.GRAY_25));
        Label t6 = new Label(4, 1, "D-(V)",setBoldfont(10, true,
                Colour.BLACK, Colour.GRAY_25));
        Label t7 = new Label(5, 1, "Date",setBoldfont(10, true,
                Colour.BLACK, Colour.GRAY_25));

        // The title fills row 0 and the headers fill row 1, so data rows start at index 2, which
        // is why every WriteData overload places sample i at row i + 2.
        sheet0.addCell(title);
        sheet0.addCell(t0);
        sheet0.addCell(t1);
        sheet0.addCell(t4);
    }

    /**
     * Builds a fresh format for each call: centered, medium border on all sides, wrapping, in the
     * given font colour and background. The bold flag only switches between WritableFont.BOLD and
     * NO_BOLD.
     */
    private WritableCellFormat setBoldfont(int fontsize, boolean bold,
                                           Colour colour, Colour bg) throws Exception {
        WritableFont font;
        if (bold)
            font = new WritableFont(WritableFont.createFont("宋体"), fontsize,
                    WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, colour);
        else
            font = new WritableFont(WritableFont.createFont("宋体"), fontsize,
                    WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE,
                    colour);

        WritableCellFormat format = new WritableCellFormat(font);
        format.setBackground(bg);
        format.setAlignment(Alignment.CENTRE);
        format.setBorder(Border.ALL, BorderLineStyle.MEDIUM);
        format.setWrap(true);
        return format;
    }

    /**
     * Rows run up to the first sample without a time, so a 0 V sample is written too. Voltage is
     * in hundredths (1234 becomes 12.34 V).
     * Current is divided by 10^res (500 with res 3 becomes 0.5 A). v and a must be at least as
     * long as that run.
     */
    public void WriteData(int[] v, int[] a, String[] t, int res) {
        // Counts the leading non-null times: for t = {"a", "b", null, "c"} datanums ends at 2, and
        // an array without nulls gives t.length.
        int datanums = 0;
        for (String e; datanums < t.length; datanums++) {
            e = t[datanums];
            if (e == null) {
                break;
            }
        }

        try {
            for (int i = 0; i < datanums; i++) {
                // Negative readings are clamped to 0 in the caller's own arrays, not only in the
                // written cells.
                if (v[i] < 0)
                    v[i] = 0;
                if (a[i] < 0)
                    a[i] = 0;

                Label tlabel = new Label(0, i + 2, t[i]);
                Number vnumber = new Number(1, i + 2,
                        ((double) v[i]) / 100);
                Number anumber = new Number(2, i + 2,
                        a[i] / Math.pow(10, res));
                sheet0.addCell(tlabel);
                sheet0.addCell(vnumber);
                sheet0.addCell(anumber);
            }
        } catch (Exception e) {
            // stop writing at the first failing row
        }
    }

    /**
     * Same row layout as the overload above, plus temperature, humidity and a date string in
     * columns 3 to 5. Voltage is in thousandths (12345 becomes 12.345 V), current in
     * ten-thousandths (5000 becomes 0.5 A), and temperature and humidity in hundredths (2550
     * becomes 25.5).
     */
    public void WriteData(int[] v, int[] a, String[] t, String[] d, int[] temp, int[] humi) {
        int datanums = 0;
        for (String e; datanums < t.length; datanums++) {
            e = t[datanums];
            if (e == null) {
                break;
            }
        }

        try {
            // An exception here, such as d, temp or humi being shorter than the run, stops writing
            // at that row; rows already added stay in the sheet.
            for (int i = 0; i < datanums; i++) {
                if (v[i] < 0)
                    v[i] = 0;
                if (a[i] < 0)
                    a[i] = 0;

                Label tlabel = new Label(0, i + 2, t[i]);
                Number vnumber = new Number(1, i + 2,
                        ((double) v[i]) / 1000);
                Number anumber = new Number(2, i + 2,
                        (double) a[i] / 10000);
                Number tempnum = new Number(3, i + 2,
                        (double) temp[i] / 100);
                Number humnum = new Number(4, i + 2,
                        (double) humi[i] / 100);
                Label dlabel = new Label(5, i + 2, d[i]);
                sheet0.addCell(tlabel);
                sheet0.addCell(vnumber);
                sheet0.addCell(anumber);
                sheet0.addCell(tempnum);
                sheet0.addCell(humnum);
                sheet0.addCell(dlabel);
            }
        } catch (Exception e) {
            // stop writing at the first failing row
        }
    }

    /**
     * 导出实时数据生成Excel表格
     * @param date0 时间数据
     * @param data1 电压数据
     * @param data2 电流数据
     * @param data3 温度数据
     * @param date4 日期数据
     * @param battery    是否是电池设备
     */
    public void WriteData(int[] data1, int[] data2, int[] data3, String[] date0, String[] date4, int battery, int dataLen) {

        // Sample i goes to row i + 2 starting from i = 1, so index 0 is not written and the first
        // row filled is row 3.
        for (int i = 1; i < dataLen; i++) {
            try {
                // battery only changes the current divisor: 0 means thousandths (2500 becomes 2.5
                // A), any other value means hundredths (2500 becomes 25 A). Voltage and
                // temperature are hundredths either way.
                if (battery == 0) {
                    Label time_label = new Label(0, i + 2, date0[i]);  // 列，行，内容
                    Number v_num = new Number(1, i + 2, (double) data1[i] / 100);
                    Number a_num = new Number(2, i + 2, (double) data2[i] / 1000);
                    Number tem_num = new Number(3, i + 2, (double) data3[i] / 100);
                    Label date_lable = new Label(4, i + 2, date4[i]);

                    sheet0.addCell(time_label);
                    sheet0.addCell(v_num);
                    sheet0.addCell(a_num);
                    sheet0.addCell(tem_num);
                    sheet0.addCell(date_lable);
                } else {
                    Label time_label = new Label(0, i + 2, date0[i]);
                    Number v_num = new Number(1, i + 2, (double) data1[i] / 100);
                    Number a_num = new Number(2, i + 2, (double) data2[i] / 100);
                    Number tem_num = new Number(3, i + 2, (double) data3[i] / 100);
                    Label date_lable = new Label(4, i + 2, date4[i]);

                    sheet0.addCell(time_label);
                    sheet0.addCell(v_num);
                    sheet0.addCell(a_num);
                    sheet0.addCell(tem_num);
                    sheet0.addCell(date_lable);
                }

            } catch (Exception e) {
                // The try sits inside the loop here, but break still ends writing at the first
                // failing row, for example once any array is shorter than dataLen.
                break;
            }
        }
    }

}
