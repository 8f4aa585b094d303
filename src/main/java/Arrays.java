import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Int arrays used as sets: EMPTY marks a free slot, used values stay packed at the front. */
class Arrays {

	static final int EMPTY = -1979;

	static void resetIntsArray(int[] a) {
		for (int i = a.length - 1; i >= 0; --i) {
			a[i] = EMPTY;
		}
	}

	static void resetObjectsArray(Object[] a) {
		for (int i = a.length - 1; i >= 0; --i) {
			a[i] = null;
		}
	}

	/** Puts val in the first free slot and returns that slot, -1 when the array is full. */
	static int addIntToArray(int[] a, int val) {
		for (int i = 0; i < a.length; ++i) {
			if (a[i] == EMPTY) {
				a[i] = val;
				return i;
			}
		}
		return -1;
	}

	static void addIntsToArray(int[] a, int[] vals) {
		for (int i = 0; i < vals.length; ++i) {
			if (vals[i] != EMPTY) {
				addIntToArray(a, vals[i]);
			}
		}
	}

	static void addUniqueIntToArray(int[] a, int val) {
		if (!arrayContainsInt(a, val)) {
			addIntToArray(a, val);
		}
	}

	static void addUniqueIntsToArray(int[] a, int[] vals) {
		for (int i = 0; i < vals.length; ++i) {
			if (vals[i] != EMPTY) {
				addUniqueIntToArray(a, vals[i]);
			}
		}
	}

	/** Removes val and moves the values behind it one slot forward. */
	static void removeIntFromArray(int[] a, int val) {
		for (int i = 0; i < a.length; ++i) {
			if (a[i] == val) {
				System.arraycopy(a, i + 1, a, i, a.length - i - 1);
				a[a.length - 1] = EMPTY;
				return;
			}
		}
	}

	/** Sets the idx-th used value to val. */
	static void changeIntInArray(int[] a, int idx, int val) {
		a[slot(a, idx)] = val;
	}

	/** Count of used slots. */
	static int intsInArray(int[] a) {
		int cnt = 0;
		for (int i = a.length - 1; i >= 0; --i) {
			if (a[i] != EMPTY) {
				++cnt;
			}
		}
		return cnt;
	}

	/** The idx-th used value. */
	static int intInArray(int[] a, int idx) {
		return a[slot(a, idx)];
	}

	private static int slot(int[] a, int idx) {
		for (int i = 0; i < a.length; ++i) {
			if (a[i] != EMPTY && idx-- == 0) {
				return i;
			}
		}
		return -1;
	}

	static boolean arrayContainsInt(int[] a, int val) {
		for (int i = a.length - 1; i >= 0; --i) {
			if (a[i] == val) {
				return true;
			}
		}
		return false;
	}

	static void saveIntArrayValues(int[] a, DataOutputStream data) throws IOException {
		for (int i = 0; i < a.length; ++i) {
			data.writeInt(a[i]);
		}
	}

	static void loadIntArrayValues(int[] a, DataInputStream data) throws IOException {
		for (int i = 0; i < a.length; ++i) {
			a[i] = data.readInt();
		}
	}

	static void printIntArray(int[] a) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < a.length; ++i) {
			sb.append(a[i]).append(' ');
		}
		Debug.trace(sb.toString());
	}
}
