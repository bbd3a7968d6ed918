package d.b.c.d;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stand-in for FlycoDialog's OnOperItemClickL (obfuscated name d.b.c.d.b_2): a click on a row of a
 * list dialog.
 */
public interface b_2 {
	void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
