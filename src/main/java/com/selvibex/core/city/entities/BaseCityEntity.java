package com.selvibex.core.city.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of the city entities. Entities without a start date leave it null.
 */
public class BaseCityEntity implements Serializable {

    private Date startDate;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
