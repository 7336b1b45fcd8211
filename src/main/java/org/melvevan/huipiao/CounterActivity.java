/*
 * Implements a two-operand calculator screen that can start from an amount passed in by the
 * launching Intent, and can share a snapshot of itself. Digit, point and backspace keys edit one
 * of two StringBuffers, chosen by inputStage (0 for the first operand, 1 for the second); an
 * operator key stores the operator and moves to stage 1. Equals parses both buffers, computes
 * through BigDecimal, formats the result to two decimals and stores that text back as the new
 * first operand. updateDisplay redraws the operand lines from the buffers and clears the result
 * line, so a result stays visible only until the next key that redraws.
 */
package org.melvevan.huipiao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qzone.QZone;

import com.zalritor.utils.ImageUtils;
import com.zalritor.utils.MsStringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.melvevan.huipiao.widget.FLActivity;

public class CounterActivity extends FLActivity {

    TextView shareButtonView;
    LinearLayout counterLayout;

    //当前操作符号
    private String operator = "";

    //第一个
    private StringBuffer firstInput = new StringBuffer();

    //第二个
    private StringBuffer secondInput = new StringBuffer();

    /**
     * Parsed from the two buffers only inside the equals handler. Alongside them, operator is
     * either empty or one of "+", "-", "×" and "÷", and inputStage is only ever 0 (editing
     * firstInput) or 1 (editing secondInput).
     */
    private double firstValue;

    private double secondValue;

    //结果字符
    private String resultStr = "";

    //输入状态
    private int inputStage = 0;

    private String number;

    //计数数额格式化
    private String amountText;

    //初始数额
    private String initialAmount = null;

    //显示数额
    private TextView countsText;

    /**
     * Second display line: updateDisplay writes the operator and the second operand here, e.g.
     * operator "+" with buffer "12" shows "+ 12".
     */
    private TextView countSetText;

    //显示总额
    private TextView resultText;

    //0键
    private Button zeroButton;

    private Button digit1Button;
    private Button digit2Button;
    private Button digit3Button;
    private Button digit4Button;
    private Button digit5Button;
    private Button digit6Button;
    private Button digit7Button;
    private Button digit8Button;
    private Button digit9Button;

    //清除所有
    private Button clearAllButton;
    //清除
    private ImageButton clearButton;
    //等于
    private Button equalButton;
    //加号
    private Button plusButton;
    //小数点
    private Button pointButton;
    //减号
    private Button minusButton;
    //乘号
    private Button multiplyButton;
    //除号
    private Button divideButton;

    //返回按钮
    private ImageButton backButton;

    /**
     * 重置计算器
     */
    private void resetCalculator()
    {
        // Returning to stage 0 makes the next digits start a fresh first operand; the redraw also
        // clears the result line.
        inputStage=0;
        firstInput.setLength(0);
        secondInput.setLength(0);
        operator="";
        updateDisplay();
    }

    /**
     * 更新屏幕显示
     */
    private void updateDisplay()
    {
        if (firstInput.length() > 0){
            countsText.setText(firstInput.toString());
        }else {
            countsText.setText("");
        }

        if (operator.length()>0 || secondInput.length() > 0){
            countSetText.setText(operator + " " + secondInput.toString());
        }else {
            countSetText.setText("");
        }

        // Every redraw wipes the last result, so it only shows right after equals.
        resultText.setText("");

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TAG is assigned before super.onCreate, so it is already set when the base onCreate runs.
        TAG = this.getLocalClassName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counter);

        // Views must be looked up first, because bindListener and ensureUi dereference them.
        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void ensureUi() {
        Intent intent = getIntent();
        // Both extras must be present. The amount may carry thousands separators and the 元 suffix,
        // which are stripped before parsing, e.g. "1,234.5元" becomes "1234.5" and is formatted as
        // "1234.50".
        if (intent.hasExtra("initCal") && intent.hasExtra("amountsStr"))
        {
            //有传过来的数值默认填入
            String amountStr = intent.getStringExtra("amountsStr");//带了千分位的字符串 需要进行转换
            amountStr = amountStr.replace("元","").replace(",","");
            DecimalFormat df = new DecimalFormat("##0.00");
            amountText = df.format(MsStringUtils.str2double(amountStr));

            initialAmount = amountText;
            // The passed amount becomes the first operand and stage 1 is entered directly, so
            // digits typed next go to the second operand. Equals does nothing until an operator
            // key is pressed.
            inputStage = 1;
            countsText.setText(amountText);

            // firstInput must hold the amount, because the operator and equals handlers read the
            // buffer, not the view.
            firstInput.append(initialAmount);
            countsText.setText(firstInput.toString());
        }
        else
        {
            countsText.setText("");
            inputStage = 0;
        }
        countSetText.setText("");
        resultText.setText("");
    }

    @Override
    public void linkUiVar() {
        countsText = (TextView) findViewById(R.id.counts_text);
        countSetText = (TextView) findViewById(R.id.count_set);
        resultText = (TextView) findViewById(R.id.count_result);
        zeroButton = (Button) findViewById(R.id.btn0);
        digit1Button = (Button) findViewById(R.id.btn1);
        digit2Button = (Button) findViewById(R.id.btn2);
        digit3Button = (Button) findViewById(R.id.btn3);
        digit4Button = (Button) findViewById(R.id.btn4);
        digit5Button = (Button) findViewById(R.id.btn5);
        digit6Button = (Button) findViewById(R.id.btn6);
        digit7Button = (Button) findViewById(R.id.btn7);
        digit8Button = (Button) findViewById(R.id.btn8);
        digit9Button = (Button) findViewById(R.id.btn9);
        clearAllButton = (Button) findViewById(R.id.ac);
        clearButton = (ImageButton) findViewById(R.id.qingchu);
        equalButton = (Button) findViewById(R.id.btn_eqaul);
        plusButton = (Button) findViewById(R.id.btn_plus);
        pointButton = (Button) findViewById(R.id.btn_point);
        minusButton = (Button) findViewById(R.id.btn_reduce);
        multiplyButton = (Button) findViewById(R.id.btn_ride);
        divideButton = (Button) findViewById(R.id.btn_divide);
        backButton = (ImageButton) findViewById(R.id.navbar_back);
        shareButtonView = (TextView) findViewById(R.id.navbar_share);
        counterLayout = (LinearLayout) findViewById(R.id.layoutCounter);
    }


    @Override
    public void bindListener() {
        // The result line is copied only if its text parses as a number above zero. Empty text
        // fails parsing and leaves fv at 0, so it is not copied, and neither is a zero or negative
        // result.
        resultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String resultStr = ((TextView) v).getText().toString();
                float fv = 0.0f;
                try{
                    fv = Float.parseFloat(resultStr);
                }catch(Exception e) {}
                if (fv > 0)
                {
                    copyText(resultStr, "计算结果已复制到剪贴板");
                }

            }
        });

            //backButton clicked event
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CounterActivity.this.finish();
            }
        });

        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCalculator();
            }
        });

        View.OnClickListener digitInput = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each digit button carries its digit as a String tag, set below, so one listener
                // serves all ten.
                String digit = (String) v.getTag();

                // Only a repeated zero after a lone "0" is dropped; other digits still append, so
                // "0" then "5" gives "05".
                if (inputStage == 0){
                    //首轮
                    //如果输入0跳过处理
                    if(digit.equalsIgnoreCase("0") &&
                            firstInput.toString().equalsIgnoreCase("0"))
                    {
                        return;
                    }
                    firstInput.append(digit);
                }else if (inputStage == 1){
                    // Same leading-zero guard, applied to the second operand.
                    if(digit.equalsIgnoreCase("0") &&
                            secondInput.toString().equalsIgnoreCase("0"))
                    {
                        return;
                    }
                    secondInput.append(digit);
                }
                updateDisplay();
            }
        };

        zeroButton.setTag("0");
        digit1Button.setTag("1");
        digit2Button.setTag("2");
        digit3Button.setTag("3");
        digit4Button.setTag("4");
        digit5Button.setTag("5");
        digit6Button.setTag("6");
        digit7Button.setTag("7");
        digit8Button.setTag("8");
        digit9Button.setTag("9");

        zeroButton.setOnClickListener(digitInput);
        digit1Button.setOnClickListener(digitInput);
        digit2Button.setOnClickListener(digitInput);
        digit3Button.setOnClickListener(digitInput);
        digit4Button.setOnClickListener(digitInput);
        digit5Button.setOnClickListener(digitInput);
        digit6Button.setOnClickListener(digitInput);
        digit7Button.setOnClickListener(digitInput);
        digit8Button.setOnClickListener(digitInput);
        digit9Button.setOnClickListener(digitInput);

        //小数点
        pointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputStage == 0){
                    // A point is appended only if the operand has none yet, so each operand holds
                    // at most one. On an empty operand the text becomes just ".".
                    if (firstInput.indexOf(".") < 0){
                        firstInput.append(".");
                        updateDisplay();
                    }
                }else if (inputStage == 1){
                    if (secondInput.indexOf(".") < 0){
                        secondInput.append(".");
                        updateDisplay();
                    }
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the last character of the active operand; an empty buffer stays empty.
                // The operator is not touched, so backspace never steps back from the second
                // operand to the operator.
                if (inputStage == 0){
                    if (firstInput.length() > 0){
                        firstInput.deleteCharAt(firstInput.length() - 1);
                    }else {
                        firstInput.setLength(0);
                    }
                }else if(inputStage == 1){
                    if (secondInput.length() > 0){
                        secondInput.deleteCharAt(secondInput.length() - 1);
                    }else{
                        secondInput.setLength(0);
                    }
                }
                updateDisplay();
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An operator needs a first operand. Pressing another operator later only replaces
                // the stored one and keeps any second operand already typed.
                if (firstInput.length() == 0){
                    return;
                }
                operator = "+";
                inputStage = 1;
                updateDisplay();
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstInput.length() == 0){
                    return;
                }
                operator = "-";
                inputStage = 1;
                updateDisplay();
            }
        });

        multiplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstInput.length() == 0){
                    return;
                }
                // × and ÷ are stored as these display symbols, and equals compares against the
                // same characters.
                operator = "×";
                inputStage = 1;
                updateDisplay();
            }
        });

        divideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstInput.length() == 0){
                    return;
                }
                operator = "÷";
                inputStage = 1;
                updateDisplay();
            }
        });

        equalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numStr1 = firstInput.toString();
                String numStr2 = secondInput.toString();

                // Nothing happens unless both operands and an operator exist; state and display
                // stay unchanged.
                if (numStr1.length() == 0 ||
                        operator.length() == 0 ||
                        numStr2.length() == 0){
                    return;
                }

                firstValue = MsStringUtils.str2double(numStr1);
                secondValue = MsStringUtils.str2double(numStr2);

                if (operator.equals("+")) {
                    // Each double goes through Double.toString before BigDecimal, so 0.1 + 0.2
                    // adds to exactly 0.3 and formats as "0.30". The "##0.00" pattern always gives
                    // two decimals and no grouping, e.g. -1.5 shows as "-1.50".
                    BigDecimal b1 = new BigDecimal(Double.toString(firstValue));
                    BigDecimal b2 = new BigDecimal(Double.toString(secondValue));
                    DecimalFormat df = new DecimalFormat("##0.00");
                    resultStr = df.format( b1.add(b2).doubleValue()   );
                    resultText.setText(resultStr);
                }else if(operator.equals("-")) {
                    BigDecimal b1 = new BigDecimal(Double.toString(firstValue));
                    BigDecimal b2 = new BigDecimal(Double.toString(secondValue));
                    DecimalFormat df = new DecimalFormat("##0.00");
                    resultStr = df.format( b1.subtract(b2).doubleValue()   );
                    resultText.setText(resultStr);
                }else if(operator.equals("×")) {
                    BigDecimal b1 = new BigDecimal(Double.toString(firstValue));
                    BigDecimal b2 = new BigDecimal(Double.toString(secondValue));
                    DecimalFormat df = new DecimalFormat("##0.00");
                    resultStr = df.format( b1.multiply(b2).doubleValue() );
                    resultText.setText(resultStr);
                }else if(operator.equals("÷")) {
                    // The zero check runs on the parsed double. On a zero divisor an alert is
                    // shown and both operands and the operator are kept, so the user can edit the
                    // divisor.
                    if (secondValue == 0){
                        //除数不能为0
                        showAlert("除数不能为0");
                        return;
                    }else{
                        BigDecimal b1 = new BigDecimal(Double.toString(firstValue));
                        BigDecimal b2 = new BigDecimal(Double.toString(secondValue));
                        DecimalFormat df = new DecimalFormat("##0.00");
                        // The quotient is first rounded half-up to three places and then formatted
                        // to two. For example, 10 ÷ 3 gives 3.333 and then "3.33", and 2 ÷ 3 gives
                        // 0.667 and then "0.67".
                        resultStr = df.format(b1.divide(b2, 3, RoundingMode.HALF_UP).doubleValue());// 时时保留3位小数
                        resultText.setText(resultStr);
                    }
                }else
                {
                    showAlert("不正确的运算符");
                    return;
                }

                // After a result, the operator is cleared and the formatted result becomes the
                // first operand, ready for a chained operation. inputStage stays 1, so digits
                // typed before an operator is chosen go to the second operand. The operand lines
                // are not redrawn here and keep their old text until the next key redraws.
                operator = "";

                firstInput.setLength(0);
                secondInput.setLength(0);

                //把结果留到第一行
                firstInput.append(resultStr);
            }
        });

        shareButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snapshots the calculator layout at its current measured size and hands the
                // bitmap to the share sheet.
                Bitmap viewBmp = convertViewToBitmap2(counterLayout);
                showShare(viewBmp);
            }
        });

    }



    public void copyText(String content, String hint)
    {
        // Uses the older android.text ClipboardManager, which holds plain text. The hint is shown
        // when the clipboard reads back non-null after the text is set.
        ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        clip.setText(content);
        if (clip.getText()!= null)
        {
            showMessage(hint);
        }
    }



    // view 转换成 Bitmap
    public static Bitmap convertViewToBitmap(View view){
        // Measures with UNSPECIFIED specs so the view takes its natural size, lays it out at the
        // origin, and returns the drawing cache built from that layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    // view 转换成 Bitmap
    public static Bitmap convertViewToBitmap2(View view){
        // Uses the view's existing measured size, so the view must already have been measured;
        // Bitmap.createBitmap throws if either dimension is zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * oneKeyShare
     */
    public void showShare(Bitmap viewImg)
    {
        // The SDK is initialised on every share, before the one-key share sheet is built, and
        // QZone is removed from the sheet's targets.
        ShareSDK.initSDK(this);

        OnekeyShare oks = new OnekeyShare();
        //disable QQ Zone
        oks.addHiddenPlatform(QZone.NAME);

        if (viewImg != null) {
           //创建文件保存bitmap
            String filePath = Environment.getExternalStorageDirectory() + "/tmp_upload_share.jpg";

            // The snapshot is compressed to one fixed file in external storage and passed by path,
            // so each share overwrites that file. Without a bitmap, the sheet opens with no image.
            ImageUtils.compressAndSaveBitmap(viewImg, filePath);
           oks.setImagePath(filePath);
        }

        // 启动分享GUI
        oks.show(this);
    }



}
