package kankan.wheel.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import kankan.wheel.R;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * 组件使用的例子
 */
public class Sample extends Activity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 必须的调用系统布局初始化方法
		super.onCreate(savedInstanceState);
		// 指定组件布局取值的main布局文件
		setContentView(R.layout.main);
		// 实例化测试滚轮对象
		WheelView wheel = findViewById(R.id.wheelview);
		// 是否启用装饰层
		wheel.setDrawCenter(true);
		// 为得到要显示的内容给滚轮对象设置一个数字适配器
		NumericWheelAdapter adapter = new NumericWheelAdapter(this, 1, 10);
		// 设置每个表面显示的文本颜色
		adapter.setTextColor(Color.BLACK);
		// 将要显示的内容发给wheel展示
		wheel.setViewAdapter(adapter);
	}
}
