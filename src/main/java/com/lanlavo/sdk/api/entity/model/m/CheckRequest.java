/*
 * A request that carries only BaseHttpRequest's content, with no fields of its own.
 */
package com.lanlavo.sdk.api.entity.model.m;

import com.lanlavo.sdk.api.entity.BaseHttpRequest;

public class CheckRequest extends BaseHttpRequest {
}
