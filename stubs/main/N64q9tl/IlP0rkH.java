// Stand-in for outside code whose names are obfuscated: it takes the Context and does nothing.
package N64q9tl;

import android.content.Context;

public class IlP0rkH {
	public static void eMPbbjIUFAN7mCdFb(Context context) {
	}
}
