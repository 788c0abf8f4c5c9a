package id.co.raltatec.android.common;

/**
 * Result codes, numbered as Symbian's error codes. The platform's API answers carry the number in
 * their "error" field.
 */
public enum TError {
	KErrNone(0),
	KErrNotFound(-1),
	KErrGeneral(-2),
	KErrAlreadyExists(-11),
	KErrInUse(-14),
	KErrUnknown(-19),
	KErrAbort(-39),
	KErrPermissionDenied(-46);

	private final int mNumber;

	TError(int aNumber) {
		mNumber = aNumber;
	}

	public int Number() {
		return mNumber;
	}
}
