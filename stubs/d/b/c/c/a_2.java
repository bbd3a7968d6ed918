package d.b.c.c;

/**
 * Stand-in for FlycoDialog's DialogMenuItem (obfuscated name d.b.c.c.a_2): one row of a
 * NormalListDialog, its text and an optional icon (0 = none).
 */
public class a_2 {
	public String operName;
	public int resId;

	public a_2(String operName, int resId) {
		this.operName = operName;
		this.resId = resId;
	}
}
