/*
 * Shows a static tips page about BLE connection issues: it inflates the introduce layout and fills
 * its one TextView with a hard-coded Chinese text.
 */
package com.nordanix.link.mybledemo.ui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nordanix.link.mybledemo.R;

/**
 *
 * 针对BLE连接的补充说明（仅供参考😊，问题可在GitHub提出）：
 * 1.有部分Android手机（6.0及以上）连接BLE蓝牙必须先打开GPS定位（具体原因可自行搜索）
 * 2.蓝牙连接错误的状态码可参考库中BleStates类中的详细说明。https://github.com/aicareles/Android-BLE/blob/master/core/src/main/java/cn/com/heaton/blelibrary/ble/BleStates.java
 *      如下：Mcu连接断开或者是信号弱等原因断开（错误码：2033）
 *           连接失败（错误码：2031）
 *           状态错误（错误码：2032）
 *           等等。
 * 3.该库最新依赖请参照README.md文件中说明
 * 4.DEMO仅供参考，并不作为唯一标准（可能会产生问题），若发现库中错误可通过GitHub提交给作者进行修复
 * https://github.com/aicareles/Android-BLE
 */
public class IntroducedActivity extends AppCompatActivity {
    private static final String TAG = "IntroducedActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        TextView introductionText = findViewById(R.id.introduction);
        // The tips are a literal string rather than a resource, so changing them means editing
        // this code; each point is separated by a newline so it starts on its own line.
        introductionText.setText("温馨提示：\n" +
                "1、有部分Android手机（6.0及以上）连接BLE蓝牙必须先打开GPS定位（具体原因可自行搜索）\n" +
                "2、蓝牙连接错误的状态码可参考库中BleStates类中的详细说明。https://github.com/aicareles/Android-BLE/blob/master/core/src/main/java/cn/com/heaton/blelibrary/ble/BleStates.java\n" +
                "如下：\n" +
                "Mcu连接断开或者是信号弱等原因断开（错误码：2033）\n" +
                "连接失败（错误码：2031）\n" +
                "状态错误（错误码：2032）\n" +
                "等等。\n" +
                "3、该库最新依赖请参照README.md文件中说明\n" +
                "4、DEMO仅供参考，并不作为唯一标准（可能会产生问题），若发现库中错误可通过GitHub提交给作者进行修复\n" +
                "https://github.com/aicareles/Android-BLE");
        introductionText.setAutoLinkMask(Linkify.ALL);
        // LinkMovementMethod is what makes any link spans in the text respond to taps; without it
        // they would display but do nothing.
        introductionText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
