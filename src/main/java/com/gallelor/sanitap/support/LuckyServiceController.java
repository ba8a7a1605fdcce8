/*
 * Process-wide in-memory catalog of services and locations, filled through addService and
 * addLocation (after clearAll when reloading) and then queried by service family. Services are
 * kept in a list, by id, and by family, where the first service added for each family represents
 * it. Locations are kept by id so that family queries can resolve the location ids found on
 * services.
 */
package com.gallelor.sanitap.support;

import com.gallelor.sanitap.wrapper.LuckyLocation;
import com.gallelor.sanitap.wrapper.LuckyService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class LuckyServiceController {
    private static LuckyServiceController singleton;
    private ArrayList<LuckyService> availableServices;
    private ArrayList<LuckyLocation> availableLocation;
    private HashMap<Integer, LuckyService> idToService;
    private HashMap<Integer, LuckyLocation> idToLocation;
    private HashMap<String, LuckyService> serviceDistinctByFamily;

    private LuckyServiceController() {
        availableServices = new ArrayList<>();
        availableLocation = new ArrayList<>();
        idToService = new HashMap<>();
        idToLocation = new HashMap<>();
        serviceDistinctByFamily = new HashMap<>();
    }

    /**
     * Creates the shared instance on the first call; its contents persist until clearAll.
     */
    public static LuckyServiceController getInstance() {
        if (singleton == null) {
            singleton = new LuckyServiceController();
        }

        return singleton;
    }

    public void clearAll() {
        availableServices.clear();
        availableLocation.clear();
        idToService.clear();
        idToLocation.clear();
        serviceDistinctByFamily.clear();
    }

    /**
     * Services whose family is null, empty or the literal "null" are dropped entirely, so no query
     * returns them. A later service with an already known family is still listed, but it does not
     * replace that family's representative.
     */
    public void addService(LuckyService service) {
        if (service.getServiceFamily() == null || service.getServiceFamily().isEmpty()
                || "null".equals(service.getServiceFamily())) return;
        availableServices.add(service);
        idToService.put(service.getId(), service);

        if (!serviceDistinctByFamily.containsKey(service.getServiceFamily())) {
            serviceDistinctByFamily.put(service.getServiceFamily(), service);
        }
    }

    public void addLocation(LuckyLocation location) {
        availableLocation.add(location);
        idToLocation.put(location.getId(), location);
    }

    public Collection<LuckyService> getServiceDistinctByFamily() {
        return serviceDistinctByFamily.values();
    }

    /**
     * Collects the distinct location ids of services whose family matches exactly
     * (case-sensitive), then maps them to locations. The order follows the HashSet, not insertion
     * order, and an id with no added location yields a null entry.
     */
    public ArrayList<LuckyLocation> getLocationForServiceFamily(String serviceFamily) {
        ArrayList<LuckyLocation> ret = new ArrayList<>();
        HashSet<Integer> locationIDs = new HashSet<>();

        for (LuckyService service : availableServices) {
            if (service.getServiceFamily().equals(serviceFamily)) {
                locationIDs.add(service.getLocationID());
            }
        }

        Iterator<Integer> iterator = locationIDs.iterator();
        while (iterator.hasNext()) {
            ret.add(idToLocation.get(iterator.next()));
        }

        return ret;
    }

    /**
     * Unlike getLocationForServiceFamily, this comparison ignores case; the result is an empty
     * list when nothing matches.
     */
    public ArrayList<LuckyService> getServiceForLocationAndFamily(int locationID, String serviceFamily) {
        ArrayList<LuckyService> ret = new ArrayList<>();
        for (LuckyService service : availableServices) {
            if (service.getLocationID() == locationID && service.getServiceFamily().equalsIgnoreCase(serviceFamily)) {
                ret.add(service);
            }
        }

        return ret;
    }
}
