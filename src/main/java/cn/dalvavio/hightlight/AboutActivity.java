/*
 * Shows the about layout as its own screen, and the exit button's click comes back through
 * onClick, which closes it.
 */
package cn.dalvavio.hightlight;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/*
 * about 信息, 返回按钮回到灯光
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findViewById(R.id.about_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.about_exit:
			// Finishing removes this screen from the back stack.
			this.finish();
			break;

		default:
			break;
		}
	}
}
