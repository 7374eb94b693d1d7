/*
 * Registers eleven API modules with the supplied manager when the framework asks this provider to
 * install its modules, and builds each module with the same Context.
 */
package com.vallavan.lib.leto;

import android.content.Context;
import android.support.annotation.Keep;

import com.vallavan.lib.leto.api.b.i;
import com.vallavan.lib.leto.api.d.a;
import com.vallavan.lib.leto.api.i.d;
import com.vallavan.lib.leto.api.i.g;
import com.vallavan.lib.leto.api.i.j;
import com.vallavan.lib.leto.api.mgc.e;
import com.vallavan.lib.leto.interfaces.IApiModuleManager;
import com.vallavan.lib.leto.interfaces.IApiModuleProvider;

@Keep
public class LetoBaseApiProvider implements IApiModuleProvider {
    @Override
    public void installModules(IApiModuleManager manager, Context context) {

        // Modules are added one per call, in this fixed order.
        manager.add(new i(context));
        manager.add(new com.vallavan.lib.leto.api.g.b_2(context));
        manager.add(new com.vallavan.lib.leto.api.d.b_2(context));
        manager.add(new a(context));
        manager.add(new d(context));
        manager.add(new com.vallavan.lib.leto.api.i.a(context));
        manager.add(new g(context));
        manager.add(new j(context));
        manager.add(new e(context));
        manager.add(new com.vallavan.lib.leto.api.mgc.j(context));
        manager.add(new com.vallavan.lib.leto.api.mgc.g(context));
    }
}
