// Stand-in for LINE Games' Trident SDK (com.linecorp.trident, not served by any registry): the services
// started by TridentSDK.initialize.
package com.linecorp.trident.android.binding;

import java.util.HashMap;
import java.util.Map;

public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();
    final Map<ServiceType, Object> services = new HashMap<ServiceType, Object>();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public Object getService(ServiceType type) {
        return services.get(type);
    }
}
