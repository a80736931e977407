-- Taules de l'aplicació EvvaNex per a MariaDB. Es carrega dins la base de dades triada:
--   mariadb -u root -e "CREATE DATABASE IF NOT EXISTS evvanex"
--   mariadb -u root evvanex < 002_evvanex/src/main/resources/sql/evvanex-mariadb.sql

CREATE TABLE IF NOT EXISTS families (
  IdFamilia INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Descripcio VARCHAR(100) NOT NULL,
  Visible TINYINT(1) NOT NULL DEFAULT 0,
  Ordre INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS productes (
  IdProducte INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Titol VARCHAR(100) NOT NULL,
  Descripcio VARCHAR(255),
  Visible TINYINT(1) NOT NULL DEFAULT 0,
  Preu FLOAT NOT NULL DEFAULT 0,
  Imatge VARCHAR(255),
  Ordre INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS menus (
  IdMenu INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Titol VARCHAR(100) NOT NULL,
  Descripcio VARCHAR(255),
  Visible TINYINT(1) NOT NULL DEFAULT 0,
  Preu FLOAT NOT NULL DEFAULT 0,
  Imatge VARCHAR(255),
  Ordre INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS comandes (
  IdComanda INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  DataHora DATETIME
) DEFAULT CHARSET=utf8mb4;

-- Línies de cada comanda, tal com venen de la cistella
CREATE TABLE IF NOT EXISTS liniescomanda (
  IdComanda INT NOT NULL,
  Quantitat INT NOT NULL,
  Descripcio TEXT,
  Preu FLOAT NOT NULL,
  FOREIGN KEY (IdComanda) REFERENCES comandes (IdComanda)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS familiesrelproductes (
  IdFamilia INT NOT NULL,
  IdProducte INT NOT NULL,
  PRIMARY KEY (IdFamilia, IdProducte),
  FOREIGN KEY (IdFamilia) REFERENCES families (IdFamilia),
  FOREIGN KEY (IdProducte) REFERENCES productes (IdProducte)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS familiesrelmenus (
  IdFamilia INT NOT NULL,
  IdMenu INT NOT NULL,
  PRIMARY KEY (IdFamilia, IdMenu),
  FOREIGN KEY (IdFamilia) REFERENCES families (IdFamilia),
  FOREIGN KEY (IdMenu) REFERENCES menus (IdMenu)
) DEFAULT CHARSET=utf8mb4;

-- Productes que es poden triar a cada apartat (Tipus A, B, C o D) d'un menú
CREATE TABLE IF NOT EXISTS menusrelproductes (
  IdMenu INT NOT NULL,
  IdProducte INT NOT NULL,
  Tipus CHAR(1) NOT NULL,
  PRIMARY KEY (IdMenu, IdProducte, Tipus),
  FOREIGN KEY (IdMenu) REFERENCES menus (IdMenu),
  FOREIGN KEY (IdProducte) REFERENCES productes (IdProducte)
) DEFAULT CHARSET=utf8mb4;

-- Usuaris de l'administració; Password és l'MD5 en hexadecimal
CREATE TABLE IF NOT EXISTS users (
  Username VARCHAR(50) NOT NULL PRIMARY KEY,
  Password CHAR(32) NOT NULL
) DEFAULT CHARSET=utf8mb4;
