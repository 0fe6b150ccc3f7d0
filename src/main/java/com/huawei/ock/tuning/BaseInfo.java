package com.huawei.ock.tuning;

/**
 * Identifies the tenant query in every NativeTuning call and is handed to native code as-is.
 */
public class BaseInfo
{

    /**
     * Name of the housing estate
     */
    private String field;

    /**
     * Tenant Application ID
     */
    private String appId;

    /**
     * Query identifiers corresponding to tenant SQL statements
     */
    private String queryIdent;

    public BaseInfo(String field, String appId, String queryIdent)
    {
        // Nothing is checked, so null or empty values are stored unchanged.
        this.field = field;
        this.appId = appId;
        this.queryIdent = queryIdent;
    }

    @Override
    public String toString() {
        // Null fields print as "null", for example "field null appId a1 queryIdent q1".
        return "field " + field + " appId " + appId + " queryIdent " + queryIdent;
    }

    /**
     * Obtains name of the housing estate.
     * 
     * @return Name of the housing estate
     */
    public String getField() {
        return field;
    }

    /**
     * Sets the name of the housing estate.
     * 
     * @param field Name of the housing estate
     */
    public void setField(String field)
    {
        this.field = field;
    }

    /**
     * Obtains tenant application ID.
     * 
     * @return Tenant application ID
     */
    public String getAppId()
    {
        return appId;
    }

    /**
     * Sets the tenant application ID.
     * 
     * @param appId Tenant application ID
     */
    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    /**
     * Obtains the query identifier of the SQL statement corresponding to the tenant.
     * 
     * @return Query identifiers corresponding to tenant SQL statements
     */
    public String getQueryIdent()
    {
        return queryIdent;
    }

    /**
     * Sets the query identifier of the SQL statement.
     * 
     * @param queryIdent Query identifiers corresponding to tenant SQL statements
     */
    public void setQueryIdent(String queryIdent)
    {
        this.queryIdent = queryIdent;
    }
}
