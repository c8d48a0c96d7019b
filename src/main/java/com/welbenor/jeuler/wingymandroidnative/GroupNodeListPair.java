/*
 * Holds a group id together with a DOM NodeList; both fields are final.
 */
package com.welbenor.jeuler.wingymandroidnative;

import org.w3c.dom.NodeList;

public class GroupNodeListPair {
    public final String GroupId;
    public final NodeList GroupNodeList;

    public GroupNodeListPair(String gid, NodeList nl) {
        GroupId = gid;
        GroupNodeList = nl;
    }
}
