/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package com.evralix.qianghongbao.signal;

public class LoginSucess {
}
