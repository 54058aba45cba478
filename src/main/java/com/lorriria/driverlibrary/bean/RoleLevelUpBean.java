/*
 * Role fields named as in the sample JSON; roleId is held as a nullable Long and serverId as an
 * int.
 */
package com.lorriria.driverlibrary.bean;

/**
 * {"roleName":"11","roleLevel":"1","roleId":"11","roleServer":"s1","serverId":"11"}
 */
public class RoleLevelUpBean {
    public String roleName;
    public String roleServer;
    public String roleLevel;
    public Long roleId;
    public int serverId;
}
