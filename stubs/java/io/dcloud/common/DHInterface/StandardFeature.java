// Stand-in for io.dcloud.common.DHInterface.StandardFeature (DCloud runtime, not rebuilt): the base
// of a native feature, which the host starts with onStart.
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

public abstract class StandardFeature {

	public abstract void onStart(Context context, Bundle savedInstanceState, String[] runtimeArgs);
}
