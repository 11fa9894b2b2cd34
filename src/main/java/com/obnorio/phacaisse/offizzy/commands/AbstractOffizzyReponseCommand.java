/*
 * Empty base type that OffizzyReponse and OffizzyStatus both extend.
 */
package com.obnorio.phacaisse.offizzy.commands;

public abstract class AbstractOffizzyReponseCommand {

}
