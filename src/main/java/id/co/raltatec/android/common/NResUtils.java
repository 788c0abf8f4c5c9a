package id.co.raltatec.android.common;

/**
 * Looks resources up by name in a generated R class, so that code can name resources that are
 * not known when it is compiled.
 */
public class NResUtils {

	/**
	 * The value of field aName in the nested class aType of aRClass (R.id, R.layout, ...), or 0
	 * when there is none.
	 */
	public static int getResourceId(Class<?> aRClass, String aType, String aName) {
		try {
			Class<?> typeClass = Class.forName(aRClass.getName() + "$" + aType, true, aRClass.getClassLoader());
			return typeClass.getField(aName).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getId(Class<?> aRClass, String aName) {
		return getResourceId(aRClass, "id", aName);
	}

	public static int getLayoutId(Class<?> aRClass, String aName) {
		return getResourceId(aRClass, "layout", aName);
	}

	public static int getDrawableId(Class<?> aRClass, String aName) {
		return getResourceId(aRClass, "drawable", aName);
	}

	public static int getStringId(Class<?> aRClass, String aName) {
		return getResourceId(aRClass, "string", aName);
	}

	public static int getColorId(Class<?> aRClass, String aName) {
		return getResourceId(aRClass, "color", aName);
	}
}
