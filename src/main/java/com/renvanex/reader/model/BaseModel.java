/*
 * Gives every model a toString that lists all its fields by reflection, subclass fields included.
 */
package com.renvanex.reader.model;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * @Description: 模型基类
 * 
 */
public class BaseModel {
    
    @Override
    public String toString() {
        return  ToStringBuilder.reflectionToString(this);
    }
}
