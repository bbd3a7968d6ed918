package d.b.c.d;

/**
 * Stand-in for FlycoDialog's OnBtnClickL (obfuscated name d.b.c.d.a_2): a dialog button callback.
 */
public interface a_2 {
	void onBtnClick();
}
