package com.obnorio.example;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Contexte Spring d'un appelant : les services du projet, trouvés par scan de ses packages.
 */
@Configuration
@ComponentScan({"com.obnorio.core", "com.obnorio.phacaisse"})
public class ExempleContext {
}
