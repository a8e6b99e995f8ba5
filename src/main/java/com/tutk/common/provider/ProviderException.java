/*
 * Unchecked exception type for the provider package that adds nothing to RuntimeException.
 */
package com.tutk.common.provider;

public class ProviderException extends RuntimeException{
	
}
