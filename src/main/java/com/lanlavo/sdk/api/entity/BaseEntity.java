/*
 * Marks the entities that extend it, such as BaseRespEntity, as Serializable.
 */
package com.lanlavo.sdk.api.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {
}
