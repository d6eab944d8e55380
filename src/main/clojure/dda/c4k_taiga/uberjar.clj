(ns dda.c4k-taiga.uberjar
  (:gen-class)
  (:require [clojure.main]))

(defn -main [& args]
  (apply clojure.main/main args))
