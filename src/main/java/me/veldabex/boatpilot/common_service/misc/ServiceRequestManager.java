/*
 * Keeps service requests in arrival order and lets callers query, count and remove them by type.
 * add applies each type's profile: NONE requests are dropped, and SINGLE ones replace every
 * earlier request of the same type. Any other profile lets requests of one type pile up. Lookups
 * from the newest end return the most recent match.
 */
package me.veldabex.boatpilot.common_service.misc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;

public class ServiceRequestManager {
    /**
     * Oldest first; add appends at the tail, so a descending iterator visits the newest first.
     */
    private final LinkedList<ServiceRequest> serviceRequests = new LinkedList<>();

    public int getCountOfType(ServiceRequest.Type requestType) {
        int count = 0;
        for (ServiceRequest request : serviceRequests) {
            if (request.requestType == requestType) {
                count++;
            }
        }

        return count;
    }

    /**
     * Returns a new list, so changing it doesn't change the stored requests.
     */
    public List<ServiceRequest> getRequestsOfType(ServiceRequest.Type requestType) {
        ArrayList<ServiceRequest> requests = new ArrayList<>();

        for (ServiceRequest request : serviceRequests) {
            if (request.requestType == requestType) {
                requests.add(request);
            }
        }

        return requests;
    }

    /**
     * Null when no request of the type is stored.
     */
    public ServiceRequest getLastRequestOfType(ServiceRequest.Type requestType) {
        Iterator<ServiceRequest> iterator = serviceRequests.descendingIterator();

        while (iterator.hasNext()) {
            ServiceRequest request = iterator.next();

            if (request.requestType == requestType) {
                return request;
            }
        }

        return null;
    }

    /**
     * Removes only the newest matching request and returns it; older ones of the type stay, and
     * null means none matched.
     */
    public ServiceRequest removeRequestsOfType(ServiceRequest.Type requestType) {
        Iterator<ServiceRequest> iterator = serviceRequests.descendingIterator();

        while (iterator.hasNext()) {
            ServiceRequest request = iterator.next();

            if (request.requestType == requestType) {
                iterator.remove();
                return request;
            }
        }

        return null;
    }

    public void add(ServiceRequest serviceRequest) {
        // Null is ignored rather than stored.
        if (serviceRequest == null) {
            return;
        }

        // requests without a profile are not kept
        if (serviceRequest.requestType.profile == ServiceRequest.Profile.NONE) {
            return;
        }

        // remove all requests of the same type
        if (serviceRequest.requestType.profile == ServiceRequest.Profile.SINGLE) {
            Iterator<ServiceRequest> iterator = serviceRequests.iterator();

            while (iterator.hasNext()) {
                ServiceRequest request = iterator.next();

                if (request.requestType == serviceRequest.requestType) {
                    iterator.remove();
                }
            }
        }

        // put the final request
        serviceRequests.add(serviceRequest);
    }
}
