/*
 * Declares two private argument keys that nothing in this file reads.
 */
package com.priralio.tanshu.ui.fragment

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
