/*
 * Declares the one method that Hilt_ImportDataActivity's inject() calls on its component.
 */
package com.dalredor.megatvsapphiretvboxapp.activity;

public interface ImportDataActivity_GeneratedInjector {
  void injectImportDataActivity(ImportDataActivity importDataActivity);
}
